/*
 * Load callback for UserMappingTreeModel that searches domain by domain for one user. Each time
 * children load, it checks them for the captured user ID. If the user is missing, it expands the
 * next domain whose users are not loaded yet. Once the user is found, it fires the switch events,
 * clears the model's callback and brings the user into view.
 */
package rs.zendenix.icmynet.flow.client.ui;

import java.util.Iterator;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.UserMappingTreeModel;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

class MenuTopN$27$12 implements UserMappingTreeModel.LoadCompleteCallback {
   final Long val$userId;
   final TreeNodeInfo val$root;
   final DashboardV2ModuleSwitchEvent val$event;
   final CustomTree val$tree;
   final UserMappingTreeModel val$userMappingTreeModel;
   final MenuTopN$27 this$1;

   MenuTopN$27$12(MenuTopN$27 this$1, Long userId, TreeNodeInfo root, DashboardV2ModuleSwitchEvent event, CustomTree tree, UserMappingTreeModel userMappingTreeModel) {
      this.this$1 = this$1;
      this.val$userId = userId;
      this.val$root = root;
      this.val$event = event;
      this.val$tree = tree;
      this.val$userMappingTreeModel = userMappingTreeModel;
   }

   public void onLoadComplete(TreeNodeInfo parent, List<TreeNodeInfo> children) {
      // Only the children from this load are searched, not the whole tree.
      TreeNodeInfo user = this.this$1.menuTopN.getUserById(this.val$userId, children);
      if (user == null) {
         // Expand the first domain whose users are not loaded yet
         Iterator domainIterator = this.val$root.getChildren().iterator();

         while(domainIterator.hasNext()) {
            TreeNodeInfo domainNode = (TreeNodeInfo)domainIterator.next();
            // An empty child list marks a domain as not loaded. For example, with domains A
            // (loaded), B (empty) and C (empty), only B is expanded, and the method returns before
            // it reaches C. If every domain already has children, nothing is expanded.
            if (domainNode.getChildren().isEmpty()) {
               this.this$1.menuTopN.endUsersTree.expandToNode(domainNode);
               return;
            }
         }
      } else {
         this.this$1.invokeModuleSwitchEvents(this.val$event, user, this.val$tree);
         // The callback stays set while the search goes on, and it is removed only here, after the
         // user is found.
         this.val$userMappingTreeModel.setCallback(null);
         this.this$1.menuTopN.bringToView(user);
      }

   }
}
