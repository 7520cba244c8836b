package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceResponse;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;

/**
 * {@code FindInterfaceCommand} response handler. Publishes the found SNMP index and searches the interface in the
 * tag tree.
 * <p/>
 * If the tree is still loading, the search is deferred until loading completes.
 */
class MenuTopN$27$6 extends ServiceResponse<FindInterfaceResponse> {
    final MenuTopN$27 outer;
    final CustomTree tree;
    final Long exporterInterfaceId;
    final String tagName;
    final DashboardV2ModuleSwitchEvent event;

    MenuTopN$27$6(MenuTopN$27 outer, CustomTree tree, Long exporterInterfaceId, String tagName,
            DashboardV2ModuleSwitchEvent event) {
        super();
        this.outer = outer;
        this.tree = tree;
        this.exporterInterfaceId = exporterInterfaceId;
        this.tagName = tagName;
        this.event = event;
    }

    /**
     * The SNMP index goes to the bridge before the loading check, so it is published even when the
     * tree search is deferred. A null index is sent as the text "null" by String.valueOf.
     */
    @Override
    public void onResponse(FindInterfaceResponse result) {
        Integer snmpIndex = result.getSnmpIndex();
        ReactGwtBridge.sendInterfaceSNMP(String.valueOf(snmpIndex));
        // The created object is not kept, so its constructor alone must arrange the deferred
        // search. The direct search runs only on an already loaded tree.
        if (tree.getTreeModel().isLoading()) {
            new MenuTopN$27$6$1(this, tree, snmpIndex);
        } else {
            outer.menuTopN.findInterfaceInTagTree(exporterInterfaceId, tagName, snmpIndex,
                    new MenuTopN$27$6$2(this), true);
        }
    }
}
