package rs.zendenix.icmynet.flow.client.settings.tabs;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowCounterConfigurationGetCommand;
import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * Data provider for Netflow Counter configuration table.
 * 
 */
class FlowCounterConfigurationDataProvider extends DataProvider<Configuration> {
	/**
	 * Flow counter configuration tab which encloses this provider.
	 */
	final FlowCounterConfigurationTab tab;

	/**
	 * Constructor of Flow Counter Configuration Data Provider
	 * 
	 * @param tab
	 *             Flow Counter Configuration tab
	 */
	FlowCounterConfigurationDataProvider(FlowCounterConfigurationTab tab) {
		this.tab = tab;
	}

	@Override
	protected void loadData(Request request) {
		// Every load fetches the whole counter configuration set, whatever range the request asks
		// for. The response handler answers with the request's own range and also sets the
		// enclosing tab's default configuration.
		FlowCounterConfigurationGetCommand get = new FlowCounterConfigurationGetCommand(Framework.getSession("netflow"));
		Framework.execute(get, new FlowCounterConfigurationLoadResponse(this, request));
	}
}
