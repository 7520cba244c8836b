/*
 * Completion handler that MenuTopN$28 passes to findInterfaceInTagTree for an INTERFACE alarm
 * scope under tag grouping; when the search finishes it hands the found node, the saved event and
 * the exporter tree to invokeAlarmModuleSwitchEvents, which does nothing if the node is null.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;

/**
 * Passes the asynchronously selected interface node on to the alarm module switch handling.
 */
class MenuTopN$28$2 implements TreeNodeSelector.NodeSelectionCompleteHandler {
    final MenuTopN$28 outer;
    /**
     * Kept because the selection completes later, after onSwitch has returned.
     */
    final AlarmModuleSwitchEvent eventForAsyncSelection;

    MenuTopN$28$2(MenuTopN$28 outer, AlarmModuleSwitchEvent eventForAsyncSelection) {
        super();
        this.outer = outer;
        this.eventForAsyncSelection = eventForAsyncSelection;
    }

    @Override
    public void onSelection(TreeNodeInfo selectedNode) {
        outer.invokeAlarmModuleSwitchEvents(eventForAsyncSelection, selectedNode, outer.menuTopN.exporterTree);
    }
}
