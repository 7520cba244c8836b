package rs.zendenix.icmynet.view.commons.panel.legend.css;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;

/**
 * Stand-in for the host platform's look of legend icons and bars.
 */
public interface LegendClientBundkle extends ClientBundle {

	LegendClientBundkle instance = GWT.create(LegendClientBundkle.class);

	interface LegendPanelCss extends CssResource {
		String legendIcon();

		String legendBar();

		String legendBarFill();
	}

	@Source("legend.css")
	LegendPanelCss legendPanelCss();
}
