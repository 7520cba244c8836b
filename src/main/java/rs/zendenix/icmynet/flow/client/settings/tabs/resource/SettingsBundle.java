/*
 * Declares a GWT ClientBundle exposing loading.gif as the loader() image, with one shared instance
 * created by GWT.create.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface SettingsBundle extends ClientBundle {

    SettingsBundle instance = GWT.create(SettingsBundle.class);

    @Source("loading.gif")
    ImageResource loader();
    
}
