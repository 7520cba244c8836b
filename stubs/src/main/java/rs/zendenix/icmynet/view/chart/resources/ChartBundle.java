package rs.zendenix.icmynet.view.chart.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

/**
 * Stand-in for the host platform's chart look: the style of the buttons over a chart and the icons
 * of the drawing modes (blank placeholders here).
 */
public interface ChartBundle extends ClientBundle {

	ChartBundle instance = GWT.create(ChartBundle.class);

	interface Css extends CssResource {
		String button();

		String enabled();
	}

	@Source("chart.css")
	Css css();

	@Source("blank.png")
	ImageResource areaIcon();

	@Source("blank.png")
	ImageResource lineIcon();

	@Source("blank.png")
	ImageResource stepAreaIcon();

	@Source("blank.png")
	ImageResource stepLineIcon();
}
