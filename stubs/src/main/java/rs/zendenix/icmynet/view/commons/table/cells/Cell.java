package rs.zendenix.icmynet.view.commons.table.cells;

import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the host platform's drawn table cell: the widget it shows.
 */
public class Cell {

	private final Widget widget;

	public Cell(Widget widget) {
		this.widget = widget;
	}

	public Widget getWidget() {
		return widget;
	}
}
