package rs.zendenix.icmynet.view.commons.table.cells;

import java.util.Arrays;
import java.util.List;

import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.commons.table.data.SortToggleDirection;

/**
 * Stand-in for the host platform's description of a column head: its title and whether the column
 * sorts, filters and groups.
 */
public class HeadCellRenderer {

	private String title = "";
	private boolean sortable;
	private boolean filterable;
	private boolean groupable;
	private SortToggleDirection sortToggleDirection = SortToggleDirection.ASCENDING_FIRST;
	private List<SortDirection> availableSortDirections = Arrays.asList(SortDirection.ASCENDING, SortDirection.DESCENDING);

	public void setAttributes(String title, boolean sortable, boolean filterable, boolean groupable) {
		this.title = title;
		this.sortable = sortable;
		this.filterable = filterable;
		this.groupable = groupable;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSortable() {
		return sortable;
	}

	public boolean isFilterable() {
		return filterable;
	}

	public boolean isGroupable() {
		return groupable;
	}

	public SortToggleDirection getSortToggleDirection() {
		return sortToggleDirection;
	}

	public List<SortDirection> getAvailableSortDirections() {
		return availableSortDirections;
	}

	/** The directions a click on the head may sort in. */
	public void setAvailableSortDirections(List<SortDirection> availableSortDirections) {
		this.availableSortDirections = availableSortDirections;
	}

	public void setSortToggleDirection(SortToggleDirection sortToggleDirection) {
		this.sortToggleDirection = sortToggleDirection;
	}
}
