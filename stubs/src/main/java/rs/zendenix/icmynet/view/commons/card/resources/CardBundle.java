package rs.zendenix.icmynet.view.commons.card.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.ImageResource;

/**
 * Stand-in for the host platform's card icons (blank placeholders here) and look.
 */
public interface CardBundle extends ClientBundle {

	CardBundle INSTANCE = GWT.create(CardBundle.class);

	@Source("blank.png")
	ImageResource checkmark();

	@Source("blank.png")
	ImageResource plus();

	@NotStrict
	@Source("card.css")
	CssResource style();
}
