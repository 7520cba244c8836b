package rs.zendenix.icmynet.view.framework.client.ui.resource;

import com.google.gwt.resources.client.CssResource;

/**
 * Stand-in for the host platform's shared look of settings tables, which the module's styles
 * extend with their own classes.
 */
public interface CommonStyles extends CssResource {
}
