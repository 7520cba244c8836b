package rs.zendenix.icmynet.view.commons.table.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in for the host platform's table data request: which page of a table the browser asks
 * for, with the filter text and sort direction of each column that has one.
 */
public class Request implements Serializable {

	private static final long serialVersionUID = 1L;

	private Range range;
	private HashMap<String, String> filterBy = new HashMap<String, String>();
	private HashMap<String, SortDirection> orderBy = new HashMap<String, SortDirection>();

	public Request() {
	}

	public Request(Range range) {
		this.range = range;
	}

	public Range getRange() {
		return range;
	}

	/** The column's filter text, or null. */
	public String getFilterBy(String column) {
		return filterBy.get(column);
	}

	public void setFilterBy(String column, String text) {
		filterBy.put(column, text);
	}

	/** The column's sort direction, or null when the table is not sorted by it. */
	public SortDirection getOrderBy(String column) {
		return orderBy.get(column);
	}

	public void setOrderBy(String column, SortDirection direction) {
		orderBy.put(column, direction);
	}

	private String singleGroupBy;

	public HashMap<String, String> getFilterByMap() {
		return filterBy;
	}

	public HashMap<String, SortDirection> getOrderByMap() {
		return orderBy;
	}

	/** The direction of the one column the rows are sorted by, or null. */
	public SortDirection getSingleOrderBy() {
		return orderBy.isEmpty() ? null : orderBy.values().iterator().next();
	}

	/** The column the rows are grouped by, or null. */
	public String getSingleGroupBy() {
		return singleGroupBy;
	}

	public void setSingleGroupBy(String column) {
		this.singleGroupBy = column;
	}
}
