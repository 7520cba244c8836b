package rs.zendenix.icmynet.view.commons.input.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Stand-in for the host platform's input icons (a blank placeholder here).
 */
public interface DefaultInputBundle extends ClientBundle {

	DefaultInputBundle instance = GWT.create(DefaultInputBundle.class);

	@Source("blank.png")
	ImageResource invalid();
}
