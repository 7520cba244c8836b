package rs.zendenix.icmynet.view.commons.table.data;

/**
 * Stand-in for the host platform's order in which clicks on a column head walk through the sort
 * directions.
 */
public enum SortToggleDirection {
	ASCENDING_FIRST, DESCENDING_FIRST
}
