/*
 * Declares the tree icons as a GWT ClientBundle: each method is bound by its Source annotation to
 * an image file on the classpath, and GWT generates the implementing class at compile time.
 * Renderers read icons through the shared instance field instead of creating the bundle
 * themselves.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface NetFlowTreeImageBundle extends ClientBundle {

    /**
     * GWT.create runs deferred binding once, when the interface is initialized, so every caller
     * shares one generated bundle.
     */
    public static final NetFlowTreeImageBundle instance = GWT.create(NetFlowTreeImageBundle.class);

    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/pattern.png")
    ImageResource pattern();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/subnet.png")
    ImageResource subnet();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/subnet_set.png")
    ImageResource subnetSet();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/root.png")
    ImageResource root();
    
    /**
     * Method names need not match file names: favorites reads star.png, and legacyRawFilesFile
     * further down reads compress.png.
     */
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/star.png")
    ImageResource favorites();
    
    /**
     * interfaceIcon and exporter load GIF files while the others load PNG; a new icon needs a
     * method plus an existing file at its Source path, or the GWT compile fails.
     */
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/interface.gif")
    ImageResource interfaceIcon();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/exporter.gif")
    ImageResource exporter();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/package.png")
    ImageResource packageIcon();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/chart_area.png")
    ImageResource chartAreaIcon();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/rawfilestree_root.png")
    ImageResource rawFilesRoot();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/rawfilestree_folder.png")
    ImageResource rawFilesFolder();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/rawfilestree_file.png")
    ImageResource rawFilesFile();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/compress.png")
    ImageResource legacyRawFilesFile();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/group.png")
    ImageResource groupIcon();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/user.png")
    ImageResource userIcon();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/tag.png")
    ImageResource tagIcon();
    
    @ClientBundle.Source("rs/zendenix/icmynet/flow/client/ui/tree/resource/untagged.png")
    ImageResource untaggedIcon();

}
