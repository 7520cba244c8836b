package rs.zendenix.icmynet.view.framework.client.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;

/**
 * Stand-in for the host platform's page-wide and settings looks.
 */
public interface AppBundle extends ClientBundle {

	AppBundle instance = GWT.create(AppBundle.class);

	@NotStrict
	@Source("global.css")
	CssResource globalStyle();

	@NotStrict
	@Source("settings.css")
	CssResource settingsStyle();
}
