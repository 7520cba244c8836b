/*
 * Moves the flow menu to the tree node named by an alarm module switch event. onSwitch picks a
 * tree from the event's scope type and looks the node up at once, except under a tag grouping,
 * where the exporter or interface search runs asynchronously and finishes through
 * ExporterSelectionCompleteHandler or InterfaceSelectionCompleteHandler. If the chosen tree is
 * still loading, the event is parked in a MenuTopN field and nothing else happens. Both paths end
 * in invokeAlarmModuleSwitchEvents, which forwards the event, shows the tree's widget, then
 * selects, expands and scrolls to the node.
 */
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

class MenuTopNAlarmSwitchHandler implements AlarmModuleSwitchEvent.Handler {
    final MenuTopN menuTopN;

    MenuTopNAlarmSwitchHandler(MenuTopN menuTopN) {
        this.menuTopN = menuTopN;
    }

    @Override
    public void onSwitch(AlarmModuleSwitchEvent event) {

        TreeNodeInfo wanted = null;
        CustomTree tree = null;
        final AlarmModuleSwitchEvent eventForAsyncSelection = event; // For use in the selection handlers below.

        // Runs for every scope, including events that are then parked because their tree is
        // loading.
        menuTopN.showDefaultTreeSearchPanels();

        if (NetflowAlarmScopeType.EXPORTER.equals(event.getScopeType())) {
            if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                tree = menuTopN.exporterTree;
                if (tree.getTreeModel().isLoading()) {
                    // The tree is being re-loaded, it will show this exporter when load is complete.
                    menuTopN.alarmModuleSwitchEventExporter = event;
                    return;
                }
                wanted = menuTopN.findExporterInNoneTree(event.getScopeExporterId());
            } else {
                // Under tag grouping, tree and wanted stay null here, so the call at the end
                // returns at once and the completion handler does the selection later.
                menuTopN.findExporterInTagTree(event.getScopeExporterId(), new ExporterSelectionCompleteHandler(this, eventForAsyncSelection), menuTopN.getRootNode());
            }
        } else if (NetflowAlarmScopeType.INTERFACE.equals(event.getScopeType())) {
            if (menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
                tree = menuTopN.exporterTree;
                if (tree.getTreeModel().isLoading()) {
                    // The tree is being re-loaded, it will show this exporter when load is complete.
                    menuTopN.alarmModuleSwitchEventExporter = event;
                    return;
                }
                wanted = menuTopN.findInterfaceInNoneTree(event.getScopeExporterId(), event.getScopeInterfaceIndex());
            } else {
                menuTopN.findInterfaceInTagTree(event.getScopeExporterId(), event.getScopeInterfaceIndex(), new InterfaceSelectionCompleteHandler(this, eventForAsyncSelection), true);
            }
        } else if (NetflowAlarmScopeType.PATTERN.equals(event.getScopeType())) {
            tree = menuTopN.patternTree;
            if (tree.getTreeModel().isLoading()) {
                // Pattern and subnet events share patternTree and this single parked-event field,
                // so a subnet event can replace a parked pattern event.
                menuTopN.alarmModuleSwitchEventPattern = event;
                return;
            }
            wanted = menuTopN.findPattern(tree, event.getScopePatternId());
        } else if (NetflowAlarmScopeType.SUBNET.equals(event.getScopeType())) {
            tree = menuTopN.patternTree;
            if (tree.getTreeModel().isLoading()) {
                menuTopN.alarmModuleSwitchEventPattern = event;
                return;
            }
            wanted = menuTopN.findSubnetOrSet(tree, event.getScopeType(), event.getScopePatternId(), event.getScopeSubnetSetId());
        } else if (NetflowAlarmScopeType.SET.equals(event.getScopeType())) {
            tree = menuTopN.subnetSetTree;
            if (tree.getTreeModel().isLoading()) {
                menuTopN.alarmModuleSwitchEventSubnetSet = event;
                return;
            }
            wanted = menuTopN.findSubnetOrSet(tree, event.getScopeType(), event.getScopePatternId(), event.getScopeSubnetSetId());
        } else if (NetflowAlarmScopeType.USER.equals(event.getScopeType())) {
            tree = menuTopN.endUsersTree;
            if (tree.getTreeModel().isLoading()) {
                menuTopN.alarmModuleSwitchEventEndUser = event;
                return;
            }
            // wanted stays null on this path, so the invokeAlarmModuleSwitchEvents call below
            // returns without effect.
            menuTopN.findEndUserNode(event);
        }

        // A scope type matching none of the branches leaves tree null, which also makes this a
        // no-op.
        invokeAlarmModuleSwitchEvents(event, wanted, tree);
    }

    /**
     * Shared by onSwitch and both async completion handlers, and it does nothing unless both a
     * tree and a node are given.
     */
    final void invokeAlarmModuleSwitchEvents(AlarmModuleSwitchEvent event, TreeNodeInfo wanted, CustomTree tree) {

        if (tree == null || wanted == null) {
            return;
        }

        menuTopN.invokeJumpObjectSelectionCallback();

        // fireEvent is false while the forward event is built, since that value is passed into it,
        // and while the widget is switched; it is set back to true before the selection changes.
        menuTopN.fireEvent = false;
        // Key falls back from the object address text to the object id and then to the literal
        // "#TO#", so it is never null.
        String key = (event.getObjectAddress() != null) ? event.getObjectAddress().toString() :
            (event.getObjectId() != null) ? event.getObjectId() : "#TO#";
        Framework
                .fireEvent(new AlarmModuleSwitchForwardEvent(event.getContentType(), event.getScopeType(), event
                        .getObjectType(), menuTopN.fireEvent, key, (CommonDisplayItem) wanted.getUserObject()));
        menuTopN.menu.showWidget(menuTopN.getWidgetToShow(tree));
        menuTopN.fireEvent = true;
        if (wanted.equals(tree.getSelected())) {
            // Already selected, refresh data:
            ViewParameters.getInstance().flush();
        } else {
            tree.setSelected(wanted);
        }

        // Expanding and scrolling run whether or not the node was already selected.
        tree.expandToNode(wanted);
        tree.scrollIntoView(wanted);
    }
}
