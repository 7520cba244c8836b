package rs.zendenix.icmynet.view.commons.table.data;

import java.util.List;

/**
 * Stand-in for the host platform's page of table rows: the requested range, how many rows there
 * are in all, and the rows of the page.
 */
public class Response<T> {

	private final Range range;
	private final int totalCount;
	private final List<T> data;

	public Response(Range range, int totalCount, List<T> data) {
		this.range = range;
		this.totalCount = totalCount;
		this.data = data;
	}

	public Range getRange() {
		return range;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<T> getData() {
		return data;
	}
}
