/*
 * Refresh handler that reselects an interface in the tagged exporter tree. It searches by the
 * exporter-interface ID and tag name held by the enclosing handler and by the captured SNMP index.
 * When the search selects a node, it fires the module-switch events in exporterTree, then brings
 * the node into view 350 ms later.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;

import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

class MenuTopN$27$6$1 extends OneTimeTreeCompleteHandler {
   final Integer val$snmpIndex;
   final MenuTopN$27$6 this$2;

   MenuTopN$27$6$1(MenuTopN$27$6 this$2, CustomTree tree, Integer snmpIndex) {
      super(tree);
      this.this$2 = this$2;
      this.val$snmpIndex = snmpIndex;
   }

   public void doOnRefresh() {
      // The ID, the tag name and the event come from the enclosing this$2 object; the tree and the
      // module-switch logic are reached through its outer field.
      this.this$2.outer.menuTopN.findInterfaceInTagTree(this.this$2.exporterInterfaceId, this.this$2.tagName, this.val$snmpIndex,new TreeNodeSelector.NodeSelectionCompleteHandler() {
         public void onSelection(final TreeNodeInfo interfaceNode) {
            MenuTopN$27$6$1.this.this$2.outer.invokeModuleSwitchEvents(MenuTopN$27$6$1.this.this$2.event, interfaceNode, MenuTopN$27$6$1.this.this$2.outer.menuTopN.exporterTree);
            Timer timer = new Timer() {
               public void run() {
                  MenuTopN$27$6$1.this.this$2.outer.menuTopN.bringToView(interfaceNode, false);
               }
            };
            // The scroll waits 350 ms after the switch events have been fired.
            timer.schedule(350);
         }
      }, true);
   }
}
