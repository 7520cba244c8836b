package rs.zendenix.icmynet.view.commons.table.model;

import rs.zendenix.icmynet.view.commons.table.data.Request;

/**
 * Stand-in for the host platform's request of a table page on its way to the data source: the
 * page's request and the rows' type.
 */
public class TableRequest<T> {

	private final Request request;

	public TableRequest(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
