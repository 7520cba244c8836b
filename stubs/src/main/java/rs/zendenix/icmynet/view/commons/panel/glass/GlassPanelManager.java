package rs.zendenix.icmynet.view.commons.panel.glass;

import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the host platform's glass over a widget while it loads: a blocked widget is dimmed
 * and takes no input.
 */
public class GlassPanelManager {

	private static final String BLOCKED = "glassBlocked";

	private final Widget widget;

	private GlassPanelManager(Widget widget) {
		this.widget = widget;
	}

	public static GlassPanelManager get(Widget widget) {
		return new GlassPanelManager(widget);
	}

	public void block() {
		widget.addStyleName(BLOCKED);
	}

	public void unblock() {
		widget.removeStyleName(BLOCKED);
	}
}
