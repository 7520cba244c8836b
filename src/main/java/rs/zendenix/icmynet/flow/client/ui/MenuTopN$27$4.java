/*
 * Selection-complete handler for the exporter tree. When a node is selected it fires the
 * module-switch events for that node in exporterTree, then brings the node into view 350 ms later.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;

class MenuTopN$27$4 implements TreeNodeSelector.NodeSelectionCompleteHandler {
   final DashboardV2ModuleSwitchEvent val$event;
   final MenuTopN$27 this$1;

   MenuTopN$27$4(MenuTopN$27 this$1, DashboardV2ModuleSwitchEvent event) {
      this.this$1 = this$1;
      this.val$event = event;
   }

   public void onSelection(final TreeNodeInfo selectedNode) {
      this.this$1.invokeModuleSwitchEvents(this.val$event, selectedNode, this.this$1.menuTopN.exporterTree);
      // The scroll runs in a separate timer, so the switch events are fired first.
      Timer timer = new Timer() {
         public void run() {
            MenuTopN$27$4.this.this$1.menuTopN.bringToView(selectedNode, false);
         }
      };
      timer.schedule(350);
   }
}
