/*
 * Routes a dashboard switch event to a node: the scope type picks the tree and id fields, and the
 * node is looked up at once when the tree is idle or left to a helper object when it is still
 * loading. Synchronous paths reach a common tail, where invokeModuleSwitchEvents forwards the
 * event, shows the tree's widget and opens the node, followed by bringToView. The EXPORTERS and
 * INTERFACES cases, and every deferred path, return early and run that handling themselves.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;

import rs.zendenix.icmynet.flow.client.ui.commands.FindInterfaceCommand;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchForwardEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeGrouping;
import rs.zendenix.icmynet.flow.client.ui.tree.UserMappingTreeModel;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.shared.PatternsTabResolver;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;

/**
 * Handler for switching to selected object of given type
 */
class MenuTopN$27 implements DashboardV2ModuleSwitchEvent.Handler {
    final MenuTopN menuTopN;

    MenuTopN$27(MenuTopN menuTopN) {
        super();
        this.menuTopN = menuTopN;
    }

    @Override
    public void onSwitch(final DashboardV2ModuleSwitchEvent event) {
        // Both stay null if the scope type matches no case; the tail then does nothing because
        // invokeModuleSwitchEvents ignores a null tree.
        TreeNodeInfo selected = null;
        CustomTree tree = null;
        // Runs for every event, including those that return early.
        menuTopN.showDefaultTreeSearchPanels();
        // Read only by the PATTERNS case.
        String view = event.getView();
        switch (event.getScopeType()) {
            case ALL_EXPORTERS_AND_INTERFACES:
                tree = menuTopN.exporterTree;
                // Requires the root info to have at least one child; get(0) on an empty list
                // throws IndexOutOfBoundsException.
                TreeNodeInfo root = menuTopN.exporterTree.getTreeModel().getRootInfo().getChildren().get(0);
                selected = root;
                if (tree.getTreeModel().isLoading()) { // Async call is required
                    // The helper gets the tree, event and root; returning here skips the common
                    // tail.
                    new MenuTopN$27$1(this, tree, event, root);
                    return;
                } else {
                    // Marks the root selected before the common tail opens it.
                    menuTopN.exporterTree.setSelected(root);
                }
                break;
            case EXPORTERS:
                // Find exporter node
                tree = menuTopN.exporterTree;
                Long exporterId = menuTopN.getLongValue(event.getFirstID());
                String tagName = event.getTagName();
                // clear the selected interface
                ReactGwtBridge.sendInterfaceSNMP(null);
                if (tree.getTreeModel().isLoading()) { // Async call is required
                    new MenuTopN$27$2(this, tree, exporterId, event, tagName);

                } else if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                    selected = menuTopN.findExporterInNoneTree(exporterId);
                    invokeModuleSwitchEvents(event, selected, menuTopN.exporterTree);
                    final TreeNodeInfo wanted = selected;
                    // Scheduled 350 ms after the switch events have already been fired for the
                    // found node.
                    Timer t = new MenuTopN$27$3(this, wanted);
                    t.schedule(350);

                } else { // Find exporter in non-None tree
                    // Tag-grouped tree: the search starts at getRootNode() and finishes in
                    // MenuTopN$27$4, which receives the event.
                    menuTopN.findExporterInTagTree(exporterId, tagName,
                            new MenuTopN$27$4(this, event), menuTopN.getRootNode());
                }
                // Every EXPORTERS branch handles its own switch events, so the common tail must
                // not run again.
                return;
            case INTERFACES:
                // Find exporter and interface node
                tree = menuTopN.exporterTree;
                Long exporterInterfaceId = menuTopN.getLongValue(event.getFirstID());
                Long interfaceId = menuTopN.getLongValue(event.getSecondId());
                tagName = event.getTagName();
                // The loading check applies only to the NONE grouping; the grouped path below
                // first asks the server and checks loading when the response arrives.
                if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) { // None grouping, search for interface as whole tree
                    if (tree.getTreeModel().isLoading()) { // Async call is required
                        new MenuTopN$27$5(this, tree, exporterInterfaceId, interfaceId, event);

                    } else {
                        selected = menuTopN.findInterfaceInNoneTreeById(exporterInterfaceId, interfaceId);
                        invokeModuleSwitchEvents(event, selected, menuTopN.exporterTree);
                        final TreeNodeInfo wantedTNI = selected;
                        menuTopN.bringToView(wantedTNI, false);

                        // Sent only when a node was found; its user object must be an InterfaceNode.
                        if (selected != null) {
                            InterfaceNode cdi = (InterfaceNode) selected.getUserObject();
                            ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
                        }
                    }
                } else { // Exporter and interface search to be performed on server, due to grouping
                    // MenuTopN$27$6 handles the response: it publishes the returned SNMP index,
                    // then searches the tag tree, or waits until the tree has loaded.
                    FindInterfaceCommand cmd = new FindInterfaceCommand(Framework.getSession("netflow"),
                            exporterInterfaceId,
                            interfaceId);
                    Framework.execute(cmd,
                            new MenuTopN$27$6(this, tree, exporterInterfaceId, tagName, event));
                }
                return;
            case PATTERNS:
                // Example: a SUBNET view with the "subnetSetsTab" tab uses subnetSetTree; a SUBNET
                // view on any other tab, or any other view, uses patternTree.
                if (view.equals(DashboardV2ObjectType.SUBNET.getValue()) && PatternsTabResolver.getInstance().getTab().equals(
                        "subnetSetsTab")) {
                    tree = menuTopN.subnetSetTree;
                } else {
                    tree = menuTopN.patternTree;
                }
                Long patternId = menuTopN.getLongValue(event.getFirstID());
                if (tree.getTreeModel().isLoading()) {
                    new MenuTopN$27$7(this, tree, patternId, event);
                    return;
                } else { //Synced call
                    selected = menuTopN.findPattern(tree, patternId);
                }
                break;
            case SUBNETS:
                // Find subnet node
                if (PatternsTabResolver.getInstance().getTab().equals("subnetSetsTab")) {
                    tree = menuTopN.subnetSetTree;// 1. get the tree widget
                } else {
                    tree = menuTopN.patternTree;// 1. get the tree widget
                }
                Long patternSubnetId = menuTopN.getLongValue(event.getFirstID());
                Long subnetId = menuTopN.getLongValue(event.getSecondId());
                if (tree.getTreeModel().isLoading()) { // Async call is required
                    // The same tree is both watched for refresh and searched.
                    new MenuTopN$27$8(this, tree, tree, patternSubnetId, subnetId, event);
                    return;
                } else {
                    selected = menuTopN.findSubnetOrSet(tree, NetflowAlarmScopeType.SUBNET, patternSubnetId, subnetId);
                }
                break;
            case SUBNETSETS:
                // Find subnet and set node
                tree = menuTopN.subnetSetTree;// 1. get the tree widget
                Long patternSetId = menuTopN.getLongValue(event.getFirstID());
                Long setId = menuTopN.getLongValue(event.getSecondId());
                if (tree.getTreeModel().isLoading()) {
                    new MenuTopN$27$9(this, tree, patternSetId, setId, event);
                    return;
                } else { //Synced call
                    selected = menuTopN.findSubnetOrSet(tree, NetflowAlarmScopeType.SET, patternSetId, setId);
                }
                break;
            // Both scopes share the user and domain lookup below.
            case ALL_USERS:
            case USERMAPPINGS:
                // Find domain or user node
                tree = menuTopN.endUsersTree;
                Long userId = menuTopN.getLongValue(event.getFirstID());
                if (tree.getTreeModel().isLoading()) {
                    new MenuTopN$27$10(this, tree, event, userId, tree);
                    return;
                } else if (event.getObjectType() == DashboardV2ObjectType.DOMAIN) {
                    selected = menuTopN.findDomainNode(event.getFirstID());
                } else {
                    selected = menuTopN.findUserInTreeById(userId);
                    if (selected == null) { // Expand all nodes till the particular user
                        // selected stays null, so the common tail opens the domain root's parent
                        // child (first root child) while the expansion runs.
                        expandAllAndSelectUser(event, userId, tree);
                    }
                }
                break;
            case DOMAIN:
                // Find domain node
                tree = menuTopN.endUsersTree;
                // Used as a string, without the getLongValue conversion.
                String domain = event.getFirstID();
                if (tree.getTreeModel().isLoading()) {
                    new MenuTopN$27$11(this, tree, domain, event);
                    return;
                } else {
                    selected = menuTopN.findDomainNode(domain);
                }
                break;
        }
        // Reached by ALL_EXPORTERS_AND_INTERFACES, the synchronous PATTERNS, SUBNETS, SUBNETSETS,
        // user and domain paths, and any unmatched scope.
        invokeModuleSwitchEvents(event, selected, tree);
        menuTopN.bringToView(selected);
    }

    /**
     * Registers MenuTopN$27$12 on the model, then expands the first domain that has no children
     * yet; the break limits this to one expansion, and if every domain already has children,
     * nothing is expanded here.
     */
    final void expandAllAndSelectUser(DashboardV2ModuleSwitchEvent event, Long userId, CustomTree tree) {
        // First child of the model's root, used as the parent of all domain nodes; get(0) requires
        // at least one child.
        TreeNodeInfo rootNode = tree.getTreeModel().getRootInfo().getChildren().get(0); // Domain root

        // Requires the tree's model to be a UserMappingTreeModel, otherwise ClassCastException.
        UserMappingTreeModel m = (UserMappingTreeModel) tree.getTreeModel();

        // Call after tree loading completes
        m.setCallback(new MenuTopN$27$12(this, userId, rootNode, event, tree, m));

        for (TreeNodeInfo domainNode : rootNode.getChildren()) {
            if (domainNode.getChildren().isEmpty()) {
                // Expands in endUsersTree rather than the tree parameter; the only shown caller
                // passes endUsersTree.
                menuTopN.endUsersTree.expandToNode(domainNode); // load children
                break;
            }
        }
    }

    /**
     * Does nothing when tree is null; a null selected is replaced by the first child of the tree's
     * root, so a failed lookup still opens that node. The order is fixed: jump callback, forwarded
     * event, widget shown, then node opened.
     */
    final void invokeModuleSwitchEvents(DashboardV2ModuleSwitchEvent event, TreeNodeInfo selected, CustomTree tree) {
        if (tree != null) { //In some cases we do not send selected node
            if (selected == null) { //.. but we do send tree, so we select root ...
                selected = tree.getTreeModel().getRootInfo().getChildren().get(0);
            }
            menuTopN.invokeJumpObjectSelectionCallback();

            // Forward the switch event
            Framework.fireEvent(DashboardV2ModuleSwitchForwardEvent.from(event));

            // The widget for this tree is shown before openNode acts on it.
            menuTopN.menu.showWidget(menuTopN.getWidgetToShow(tree));

            // Open the node in the tree
            menuTopN.openNode(tree, selected);
        }
    }
}
