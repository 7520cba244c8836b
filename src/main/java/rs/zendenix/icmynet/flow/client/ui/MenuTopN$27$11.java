/*
 * Tree-completion handler that switches the dashboard to a domain in the end-users tree. After
 * either a load or a refresh finishes, it looks up the domain node by the captured domain string,
 * fires the module-switch events for it and brings it into view.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

class MenuTopN$27$11 extends OneTimeTreeCompleteHandler {
   final String val$domain;
   final DashboardV2ModuleSwitchEvent val$event;
   final MenuTopN$27 this$1;

   MenuTopN$27$11(MenuTopN$27 this$1, CustomTree tree, String domain, DashboardV2ModuleSwitchEvent event) {
      super(tree);
      this.this$1 = this$1;
      this.val$domain = domain;
      this.val$event = event;
   }

   public void onLoadComplete() {
      // The lookup runs only after loading completes, so it searches nodes that are already in the
      // tree.
      TreeNodeInfo wanted = this.this$1.menuTopN.findDomainNode(this.val$domain);
      this.this$1.invokeModuleSwitchEvents(this.val$event, wanted, this.this$1.menuTopN.endUsersTree);
      this.this$1.menuTopN.bringToView(wanted);
   }

   public void onRefreshComplete() {
      // Same steps as after a load, so a refresh re-selects the same domain.
      TreeNodeInfo wanted = this.this$1.menuTopN.findDomainNode(this.val$domain);
      this.this$1.invokeModuleSwitchEvents(this.val$event, wanted, this.this$1.menuTopN.endUsersTree);
      this.this$1.menuTopN.bringToView(wanted);
   }
}
