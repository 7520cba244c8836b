/*
 * Finishes an asynchronous interface search in the tag tree by passing the found node and the
 * stored switch event to the owner's invokeAlarmModuleSwitchEvents.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;

class InterfaceSelectionCompleteHandler implements TreeNodeSelector.NodeSelectionCompleteHandler {
    final AlarmModuleSwitchEvent eventForAsyncSelection;
    final MenuTopNAlarmSwitchHandler owner;

    InterfaceSelectionCompleteHandler(MenuTopNAlarmSwitchHandler owner, AlarmModuleSwitchEvent event) {
        this.owner = owner;
        this.eventForAsyncSelection = event;
    }

    @Override
    public void onSelection(TreeNodeInfo selectedNode) {
        // The owner's exporterTree is passed as the tree to select in, and a null node or tree
        // makes the call a no-op.
        owner.invokeAlarmModuleSwitchEvents(eventForAsyncSelection, selectedNode, owner.menuTopN.exporterTree);
    }
}
