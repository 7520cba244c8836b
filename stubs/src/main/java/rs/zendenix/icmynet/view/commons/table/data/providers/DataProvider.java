package rs.zendenix.icmynet.view.commons.table.data.providers;

import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.commons.table.model.TableModel;

/**
 * Stand-in for the host platform's source of a table's rows: asked for a page (loadData), it
 * answers with putResponse, at once or later.
 */
public abstract class DataProvider<T> {

	private int defaultPageSize;
	private TableModel<T> model;

	public DataProvider() {
		this(Integer.MAX_VALUE);
	}

	public DataProvider(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	public int getDefaultPageSize() {
		return defaultPageSize;
	}

	public void setDefaultPageSize(int defaultPageSize) {
		this.defaultPageSize = defaultPageSize;
	}

	public void setModel(TableModel<T> model) {
		this.model = model;
	}

	protected abstract void loadData(Request request);

	/** Runs loadData for the table. */
	public void load(Request request) {
		loadData(request);
	}

	public void putResponse(Response<T> response) {
		model.setResponse(response);
	}
}
