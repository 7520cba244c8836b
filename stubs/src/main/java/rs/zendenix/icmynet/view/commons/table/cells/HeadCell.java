package rs.zendenix.icmynet.view.commons.table.cells;

import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.table.data.SortToggleDirection;

/**
 * Stand-in for the host platform's drawn column head: its title (a click sorts when the column
 * sorts), a filter box and a group box when the column has them.
 */
public class HeadCell extends Cell {

	private final String columnId;
	private final HeadCellRenderer renderer;
	private final Label title;
	private final TextBox filterField = new TextBox();
	private final CheckBox groupBox = new CheckBox();
	private SortDirection sortDirection = SortDirection.NONE;

	public HeadCell(String columnId, HeadCellRenderer renderer) {
		super(new FlowPanel());
		this.columnId = columnId;
		this.renderer = renderer;
		FlowPanel panel = (FlowPanel) getWidget();
		title = new Label(renderer.getTitle());
		title.setStyleName("headTitle");
		panel.add(title);
		if (renderer.isFilterable()) {
			filterField.setStyleName("headFilter");
			panel.add(filterField);
		}
		if (renderer.isGroupable()) {
			groupBox.setTitle("group");
			panel.add(groupBox);
		}
	}

	public String getColumnId() {
		return columnId;
	}

	public HeadCellRenderer getRenderer() {
		return renderer;
	}

	public Label getTitleLabel() {
		return title;
	}

	public TextBox getFilterField() {
		return filterField;
	}

	public CheckBox getGroupBox() {
		return groupBox;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
		String mark = sortDirection == SortDirection.ASCENDING ? " \u25B2" : sortDirection == SortDirection.DESCENDING ? " \u25BC" : "";
		title.setText(renderer.getTitle() + mark);
	}

	/** The direction a click on the title sorts in next. */
	public SortDirection nextSortDirection() {
		boolean descendingFirst = renderer.getSortToggleDirection() == SortToggleDirection.DESCENDING_FIRST;
		SortDirection next;
		if (sortDirection == SortDirection.NONE) {
			next = descendingFirst ? SortDirection.DESCENDING : SortDirection.ASCENDING;
		} else {
			next = sortDirection == SortDirection.ASCENDING ? SortDirection.DESCENDING : SortDirection.ASCENDING;
		}
		return renderer.getAvailableSortDirections().contains(next) ? next : sortDirection == SortDirection.NONE
				? renderer.getAvailableSortDirections().get(0) : sortDirection;
	}
}
