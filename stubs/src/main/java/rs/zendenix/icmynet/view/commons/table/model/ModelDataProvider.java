package rs.zendenix.icmynet.view.commons.table.model;

import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;

/**
 * Stand-in for the host platform's source of a table's rows that hands each page request on to be
 * turned into a command (onDataRequestReadyToTransform); a request by keys (onKeyDataRequestReady)
 * is the platform's other kind, which this table never makes.
 */
@SuppressWarnings("rawtypes")
public abstract class ModelDataProvider extends DataProvider {

	@Override
	protected void loadData(Request request) {
		onDataRequestReadyToTransform(new TableRequest<Object>(request));
	}

	public abstract <T> void onDataRequestReadyToTransform(TableRequest<T> request);

	public abstract <T> void onKeyDataRequestReady(TableRequest<T> request);
}
