/*
 * Feeds the top-N configuration table. Each loadData call sends a get command on the "netflow"
 * session. FlowTopNTab$8$1 then turns the reply into a Response for the same Request.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowTopNGetCommand;
import rs.zendenix.icmynet.model.netflow.conf.Configuration;
import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.commons.table.data.providers.DataProvider;
import rs.zendenix.icmynet.view.framework.client.Framework;

class FlowTopNTab$8 extends DataProvider<Configuration> {
    final FlowTopNTab tab;
    
    FlowTopNTab$8(final FlowTopNTab tab) {
        this.tab = tab;
    }
    
    protected void loadData(final Request request) {
        final FlowTopNGetCommand get = new FlowTopNGetCommand(Framework.getSession("netflow"));
        // The request goes to the callback so the reply can be matched to the range that asked for
        // it.
        Framework.execute(get, new FlowTopNTab$8$1(this, request));
    }
}
