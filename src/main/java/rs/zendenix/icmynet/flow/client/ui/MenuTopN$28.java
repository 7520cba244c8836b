package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchForwardEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeGrouping;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * Handler for all alarms module changes.
 */
class MenuTopN$28 implements AlarmModuleSwitchEvent.Handler {
    final MenuTopN menuTopN;

    MenuTopN$28(MenuTopN menuTopN) {
        super();
        this.menuTopN = menuTopN;
    }

    /**
     * A loading tree stores the event in one menuTopN field and returns, so a newer event of the
     * same kind replaces it. EXPORTER and INTERFACE share one field, as do PATTERN and SUBNET.
     */
    @Override
    public void onSwitch(AlarmModuleSwitchEvent event) {
        TreeNodeInfo selected = null;
        CustomTree tree = null;
        menuTopN.showDefaultTreeSearchPanels();
        if (NetflowAlarmScopeType.EXPORTER.equals(event.getScopeType())) {
            if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                tree = menuTopN.exporterTree;
                if (tree.getTreeModel().isLoading()) {// Call after tree loading completes
                    menuTopN.alarmModuleSwitchEventExporter = event; // Save event for handling after the tree loads
                    return;
                } else {
                    selected = menuTopN.findExporterInNoneTree(event.getScopeExporterId());
                }
            } else {
                // With grouping, tree stays null, so the trailing call returns and MenuTopN$28$1
                // forwards later.
                menuTopN.findExporterInTagTree(event.getScopeExporterId(),
                        new MenuTopN$28$1(this, event),
                        menuTopN.getRootNode());
            }
        } else if (NetflowAlarmScopeType.INTERFACE.equals(event.getScopeType())) {
            if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                tree = menuTopN.exporterTree;// 1. get the tree widget
                if (tree.getTreeModel().isLoading()) { // Call after tree loading completes
                    menuTopN.alarmModuleSwitchEventExporter = event; // Save event for handling after the tree loads
                    return;
                } else {
                    selected = menuTopN.findInterfaceInNoneTree(event.getScopeExporterId(), event.getScopeInterfaceIndex());
                }
            } else {
                menuTopN.findInterfaceInTagTree(event.getScopeExporterId(), event.getScopeInterfaceIndex(),
                        new MenuTopN$28$2(this, event), true);
            }
        } else if (NetflowAlarmScopeType.PATTERN.equals(event.getScopeType())) {
            tree = menuTopN.patternTree;// 1. get the tree widget
            if (tree.getTreeModel().isLoading()) {// Call after tree loading completes
                menuTopN.alarmModuleSwitchEventPattern = event; // Save event for handling after the tree loads
                return;
            } else {
                selected = menuTopN.findPattern(tree, event.getScopePatternId());
            }
        } else if (NetflowAlarmScopeType.SUBNET.equals(event.getScopeType())) {
            tree = menuTopN.patternTree;// 1. get the tree widget
            if (tree.getTreeModel().isLoading()) {// Call after tree loading completes
                menuTopN.alarmModuleSwitchEventPattern = event; // Save event for handling after the tree loads
                return;
            } else {
                selected = menuTopN.findSubnetOrSet(tree, event.getScopeType(), event.getScopePatternId(), event.getScopeSubnetSetId());
            }
        } else if (NetflowAlarmScopeType.SET.equals(event.getScopeType())) {
            tree = menuTopN.subnetSetTree;// 1. get the tree widget
            if (tree.getTreeModel().isLoading()) {// Call after tree loading completes
                menuTopN.alarmModuleSwitchEventSubnetSet = event; // Save event for handling after the tree loads
                return;
            } else {
                selected = menuTopN.findSubnetOrSet(tree, event.getScopeType(), event.getScopePatternId(), event.getScopeSubnetSetId());
            }
        } else if (NetflowAlarmScopeType.USER.equals(event.getScopeType())) {
            tree = menuTopN.endUsersTree;// 1. get the tree widget
            if (tree.getTreeModel().isLoading()) {// Call after tree loading completes
                menuTopN.alarmModuleSwitchEventEndUser = event; // Save event for handling after the tree loads
                return;
            } else {
                // The result is not assigned, and selected stays null, so the trailing call
                // returns without forwarding.
                menuTopN.findEndUserNode(event);
            }
        }
        invokeAlarmModuleSwitchEvents(event, selected, tree);
    }

    /**
     * Returns unless both a tree and a node are given.
     */
    final void invokeAlarmModuleSwitchEvents(AlarmModuleSwitchEvent event, TreeNodeInfo selected, CustomTree tree) {
        if ((tree == null) || (selected == null)) {
            return;
        }
        menuTopN.invokeJumpObjectSelectionCallback();

        // fireEvent is false while the forward event is built and the widget is switched, and it
        // goes back to true only after showWidget.
        menuTopN.fireEvent = false;
        String key;
        // The key is the object address, else the object id, else the fixed marker "#TO#".
        if (event.getObjectAddress() != null) {
            key = event.getObjectAddress().toString();
        } else if (event.getObjectId() != null) {
            key = event.getObjectId();
        } else {
            key = "#TO#";
        }

        // Forward the switch event
        Framework.fireEvent(new AlarmModuleSwitchForwardEvent(event.getContentType(), event.getScopeType(),
                event.getObjectType(), menuTopN.fireEvent, key, (CommonDisplayItem) selected.getUserObject()));

        menuTopN.menu.showWidget(menuTopN.getWidgetToShow(tree));
        menuTopN.fireEvent = true;

        // Re-selecting the current node flushes ViewParameters instead of calling setSelected.
        // tree.getSelected() may be null here.
        if (selected.equals(tree.getSelected())) {
            ViewParameters.getInstance().flush();
        } else {
            tree.setSelected(selected);
        }
        // Expanding first puts the node on the shown path before it is scrolled into view.
        tree.expandToNode(selected);
        tree.scrollIntoView(selected);
    }
}
