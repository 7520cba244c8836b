/*
 * Static GWT resources for the raw data view, reached through the shared instance: a stylesheet
 * marked NotStrict, so it may hold class names with no accessor method, and a background image
 * tiled horizontally.
 */
package rs.zendenix.icmynet.flow.client.ui.rawdata.resource;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface RawViewBundle extends ClientBundle {

	// Instance
	public static final RawViewBundle instance = GWT.create(RawViewBundle.class);

	// Text
	@Source("rawview.css")
	@CssResource.NotStrict
	CssResource css();

	// Background
	@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
	@Source("list_box_background.png")
	ImageResource list_box_background();
}
