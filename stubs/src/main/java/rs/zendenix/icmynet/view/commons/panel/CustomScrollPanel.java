package rs.zendenix.icmynet.view.commons.panel;

import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the host platform's scrolled list of widgets.
 */
public class CustomScrollPanel extends ScrollPanel {

	private final FlowPanel content = new FlowPanel();

	public CustomScrollPanel() {
		super.setWidget(content);
	}

	@Override
	public void add(Widget widget) {
		content.add(widget);
	}

	@Override
	public void clear() {
		content.clear();
	}

	public void setEnableHorizontalScroll(boolean enable) {
		getElement().getStyle().setOverflowX(enable ? Overflow.AUTO : Overflow.HIDDEN);
	}

	/** Fits the scroll panel to its content once it is shown. */
	public void activate() {
		refresh();
	}

	/** Fits the scroll panel to its content again. */
	public void refresh() {
		onResize();
	}
}
