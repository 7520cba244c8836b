/*
 * Declares the GWT resource bundle that holds this client's stylesheet and images. GWT generates
 * the implementation at compile time, and the shared instance field exposes it. Each @Source path
 * is resolved on the classpath, so a moved file needs its path updated here.
 */
package rs.zendenix.icmynet.flow.client.ui.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ImageResource.ImageOptions;
import com.google.gwt.resources.client.ImageResource.RepeatStyle;

/**
 * A {@link com.google.gwt.resources.client.ClientBundle} that provides images for this application.
 */
public interface FlowClientBundle extends ClientBundle {

    // Shortcut instance to avoid GWT.create(...) everywhere
    FlowClientBundle instance = GWT.create(FlowClientBundle.class);

    /**
     * NotStrict lets the stylesheet define classes that have no accessor method without failing
     * the compile.
     */
    @NotStrict
    @Source("rs/zendenix/icmynet/flow/client/ui/resource/flow.css")
    CssResource flowCss();

    /**
     * Horizontal repeat tiles the image along the x axis when it is used as a background. The
     * grain background below uses Both and tiles in both directions.
     */
    @Source("rs/zendenix/icmynet/flow/client/ui/resource/menu_item_background.png")
    @ImageOptions(repeatStyle = RepeatStyle.Horizontal)
    ImageResource menuItemBackground();

    @Source("rs/zendenix/icmynet/flow/client/ui/resource/open.png")
    ImageResource open();

    @Source("rs/zendenix/icmynet/flow/client/ui/resource/down.png")
    ImageResource down();

    @Source("rs/zendenix/icmynet/flow/client/ui/resource/up.png")
    ImageResource up();

    @Source("rs/zendenix/icmynet/flow/client/ui/resource/grain_background.png")
    @ImageOptions(repeatStyle = RepeatStyle.Both)
    ImageResource grain_background();

    @Source("rs/zendenix/icmynet/flow/client/ui/resource/hide.png")
    ImageResource hide();
}
