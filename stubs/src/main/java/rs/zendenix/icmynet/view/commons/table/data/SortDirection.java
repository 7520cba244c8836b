package rs.zendenix.icmynet.view.commons.table.data;

/**
 * Stand-in for the host platform's table sort direction; value() is the sign used when comparing
 * (0 for no sorting).
 */
public enum SortDirection {
	NONE(0), ASCENDING(1), DESCENDING(-1);

	private final int value;

	SortDirection(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
