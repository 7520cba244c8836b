/*
 * Handles the reply to the top-N configuration fetch. It lists the custom configurations, then the
 * default one, remembers the default on the owning tab, and passes the list to the provider as the
 * response for the requested range, starting at offset 0.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNGetResponse;
import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.Response;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

class FlowTopNTab$8$1 extends ServiceResponse<FlowTopNGetResponse> {
    final Request request;
    final FlowTopNTab$8 provider;
    
    FlowTopNTab$8$1( final FlowTopNTab$8 provider, final Request request) {
        this.provider = provider;
        this.request = request;
    }
    
    @Override
    public void onResponse(final FlowTopNGetResponse result) {
        // custom configurations first, the default one last
        final List<Configuration> data = new ArrayList<Configuration>();
        data.addAll(result.getCustomConfig());
        data.add(result.getDefaultConfig());
        // The default is kept on the tab as well as in the row list, so the tab can refer to it
        // apart from the custom entries.
        this.provider.tab.defaultConfiguration = result.getDefaultConfig();
        this.provider.putResponse(new Response(this.request.getRange(), 0, data));
    }
}
