package rs.zendenix.icmynet.commons.filteraction.client.css;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;

/**
 * Stand-in for the host platform's look of its rule and condition editors.
 */
public interface CustomAdvancedFlexCssResources extends ClientBundle {

	CustomAdvancedFlexCssResources INSTANCE = GWT.create(CustomAdvancedFlexCssResources.class);

	@NotStrict
	@Source("filter.css")
	CssResource css();
}
