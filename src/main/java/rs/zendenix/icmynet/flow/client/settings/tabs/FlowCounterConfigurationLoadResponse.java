package rs.zendenix.icmynet.flow.client.settings.tabs;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationGetResponse;
import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Netflow counter configuration load response logic. Execution of Load Response. Prepare and fill configuration
 * table data.
 * 
 */
class FlowCounterConfigurationLoadResponse extends ServiceResponse<FlowCounterConfigurationGetResponse> {
	/**
	 * Table data request being answered
	 */
	final Request request;
	/**
	 * Flow Counter Configuration Data Provider
	 */
	final FlowCounterConfigurationDataProvider provider;

	/**
	 * Constructor of Flow Counter Configuration Load Response.
	 * 
	 * @param provider
	 *            provider
	 * @param request
	 *            request
	 */
	FlowCounterConfigurationLoadResponse(FlowCounterConfigurationDataProvider provider, Request request) {
		this.provider = provider;
		this.request = request;
	}

	@Override
	public void onResponse(FlowCounterConfigurationGetResponse result) {
		List<Configuration> data = new ArrayList<Configuration>();
		data.addAll(result.getCustomConfig());
		// The default configuration goes after all custom ones, so it is always the last row. With
		// no custom configurations it is the only row.
		data.add(result.getDefaultConfig());
		// The tab field and the last table row hold the same default configuration object.
		provider.tab.defaultConfiguration = result.getDefaultConfig();
		provider.putResponse(new Response(request.getRange(), 0, data));
	}
}
