/*
 * Refresh handler that reselects an exporter in the exporter tree, using the tree's current
 * grouping. With no grouping it finds the exporter directly by ID. With a grouping it starts an
 * asynchronous tag-tree search by exporter ID and tag name from the root node. On both paths it
 * fires the module-switch events for the node, then brings it into view 350 ms later.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeGrouping;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

class MenuTopN$27$2 extends OneTimeTreeCompleteHandler {
   final Long val$exporterId;
   final DashboardV2ModuleSwitchEvent val$event;
   final String val$tagName;
   final MenuTopN$27 this$1;

   MenuTopN$27$2(MenuTopN$27 this$1, CustomTree tree, Long exporterId, DashboardV2ModuleSwitchEvent event, String tagName) {
      super(tree);
      this.this$1 = this$1;
      this.val$exporterId = exporterId;
      this.val$event = event;
      this.val$tagName = tagName;
   }

   public void doOnRefresh() {
      // The grouping type decides the tree's layout, so it also decides which lookup can find the
      // exporter.
      if (this.this$1.menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
         // A direct lookup gives the node at once, so events can fire right away.
         final TreeNodeInfo wanted = this.this$1.menuTopN.findExporterInNoneTree(this.val$exporterId);
         this.this$1.invokeModuleSwitchEvents(this.val$event, wanted, this.this$1.menuTopN.exporterTree);
         Timer timer = new Timer() {
            public void run() {
               MenuTopN$27$2.this.this$1.menuTopN.bringToView(wanted, false);
            }
         };
         // The scroll is delayed 350 ms instead of run inside the refresh handler.
         timer.schedule(350);
      } else {
         // The tag-tree search reports its result through the selection handler, so the events and
         // the scroll happen only after it completes.
         this.this$1.menuTopN.findExporterInTagTree(this.val$exporterId, this.val$tagName,new TreeNodeSelector.NodeSelectionCompleteHandler() {
            public void onSelection(final TreeNodeInfo selectedNode) {
               MenuTopN$27$2.this.this$1.invokeModuleSwitchEvents(MenuTopN$27$2.this.val$event, selectedNode, MenuTopN$27$2.this.this$1.menuTopN.exporterTree);
               Timer timer = new Timer() {
                  public void run() {
                     MenuTopN$27$2.this.this$1.menuTopN.bringToView(selectedNode, false);
                  }
               };
               timer.schedule(350);
            }
         }, this.this$1.menuTopN.getRootNode());
      }

   }
}
