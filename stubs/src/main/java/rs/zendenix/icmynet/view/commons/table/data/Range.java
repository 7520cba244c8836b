package rs.zendenix.icmynet.view.commons.table.data;

import java.io.Serializable;

/**
 * Stand-in for the host platform's page of a table: the first row and the number of rows.
 */
public class Range implements Serializable {

	private static final long serialVersionUID = 1L;

	private int startIndex;
	private int pageSize;

	public Range() {
	}

	public Range(int startIndex, int pageSize) {
		this.startIndex = startIndex;
		this.pageSize = pageSize;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getPageSize() {
		return pageSize;
	}
}
