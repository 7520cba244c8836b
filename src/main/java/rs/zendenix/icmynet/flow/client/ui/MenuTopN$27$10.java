/*
 * On an end-users tree refresh, finds the node that a dashboard module-switch event points to and
 * switches to it. For a DOMAIN event it looks up the domain by the event's first ID. For any other
 * type it looks up the captured user ID. Either way it fires the switch events for endUsersTree
 * and brings the node into view.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.model.netflow.dashboard.v2.DashboardV2ObjectType;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

class MenuTopN$27$10 extends OneTimeTreeCompleteHandler {
   final DashboardV2ModuleSwitchEvent val$event;
   final Long val$userId;
   final CustomTree val$tree;
   final MenuTopN$27 this$1;

   MenuTopN$27$10(MenuTopN$27 this$1, CustomTree handledTree, DashboardV2ModuleSwitchEvent event, Long userId, CustomTree tree) {
      super(handledTree);
      this.this$1 = this$1;
      this.val$event = event;
      this.val$userId = userId;
      this.val$tree = tree;
   }

   public void doOnRefresh() {
      TreeNodeInfo wanted;
      // Only DOMAIN is matched by type here; every other object type is treated as a user lookup.
      if (this.val$event.getObjectType() == DashboardV2ObjectType.DOMAIN) {
         wanted = this.this$1.menuTopN.findDomainNode(this.val$event.getFirstID());
      } else {
         wanted = this.this$1.menuTopN.findUserInTreeById(this.val$userId);
         // When the user is not yet among the loaded nodes, expandAllAndSelectUser starts
         // expanding the tree to reach them. The lines below still run with the value the lookup
         // returned.
         if (wanted == null) {
            this.this$1.expandAllAndSelectUser(this.val$event, this.val$userId, this.val$tree);
         }
      }

      // The switch events are fired against endUsersTree, whichever branch supplied the node.
      this.this$1.invokeModuleSwitchEvents(this.val$event, wanted, this.this$1.menuTopN.endUsersTree);
      this.this$1.menuTopN.bringToView(wanted);
   }
}
