/*
 * Hands a tag-tree exporter search result back to the owning switch handler once the asynchronous
 * search ends. It keeps the original switch event so the forwarded event can still be built then.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.AlarmModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;

class ExporterSelectionCompleteHandler implements TreeNodeSelector.NodeSelectionCompleteHandler {
    final AlarmModuleSwitchEvent eventForAsyncSelection;
    final MenuTopNAlarmSwitchHandler owner;

    ExporterSelectionCompleteHandler(MenuTopNAlarmSwitchHandler owner, AlarmModuleSwitchEvent event) {
        this.owner = owner;
        this.eventForAsyncSelection = event;
    }

    @Override
    public void onSelection(TreeNodeInfo selectedNode) {
        // A null selectedNode makes invokeAlarmModuleSwitchEvents return without doing anything,
        // so a failed search leaves the menu as it is.
        owner.invokeAlarmModuleSwitchEvents(eventForAsyncSelection, selectedNode, owner.menuTopN.exporterTree);
    }
}
