/*
 * Tree-completion handler for the exporter tree. After a load or a refresh it fires the
 * module-switch events for the captured root node in exporterTree, then brings that root into view
 * with the false flag. The load path and the refresh path do the same work, so a refresh gives the
 * same result as the first load.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

class MenuTopN$27$1 extends OneTimeTreeCompleteHandler {
   final DashboardV2ModuleSwitchEvent val$event;
   final TreeNodeInfo val$root;
   final MenuTopN$27 this$1;

   MenuTopN$27$1(MenuTopN$27 this$1, CustomTree tree, DashboardV2ModuleSwitchEvent event, TreeNodeInfo root) {
      super(tree);
      this.this$1 = this$1;
      this.val$event = event;
      this.val$root = root;
   }

   public void doOnLoad() {
      // The switch events are fired for the root itself, not for a child node, so the whole
      // exporter tree is the target.
      this.this$1.invokeModuleSwitchEvents(this.val$event, this.val$root, this.this$1.menuTopN.exporterTree);
   }

   public void onLoadComplete() {
      this.this$1.menuTopN.bringToView(this.val$root, false);
   }

   public void doOnRefresh() {
      this.this$1.invokeModuleSwitchEvents(this.val$event, this.val$root, this.this$1.menuTopN.exporterTree);
   }

   public void onRefreshComplete() {
      this.this$1.menuTopN.bringToView(this.val$root, false);
   }
}
