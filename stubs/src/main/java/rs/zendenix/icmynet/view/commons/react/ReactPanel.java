package rs.zendenix.icmynet.view.commons.react;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.SimplePanel;

/**
 * Stand-in for the host platform's panel that the React views draw into: a div with the given id
 * for the named React application. The React views are not rebuilt, so it stays empty.
 */
public class ReactPanel extends SimplePanel {

	public ReactPanel(String divId, String appName) {
		getElement().setId(divId);
		getElement().setAttribute("data-app", appName);
		setStyleName("reactPanel");
	}

	public void setContentWidth(int width) {
		getElement().getStyle().setWidth(width, Unit.PX);
	}

	public void setContentHeight(int height) {
		getElement().getStyle().setHeight(height, Unit.PX);
	}
}
