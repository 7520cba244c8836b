/*
 * Timer that, when it fires, brings the captured interface node into view with the false flag,
 * through the MenuTopN instance two levels out.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

class MenuTopN$27$6$2$1 extends Timer {
   final TreeNodeInfo val$interfaceNode;
   final MenuTopN$27$6$2 this$3;

   MenuTopN$27$6$2$1(MenuTopN$27$6$2 this$3, TreeNodeInfo interfaceNode) {
      this.this$3 = this$3;
      this.val$interfaceNode = interfaceNode;
   }

   public void run() {
      // Both outer links must be set when this runs, or the call to reach menuTopN throws a
      // NullPointerException.
      this.this$3.outer.outer.menuTopN.bringToView(this.val$interfaceNode, false);
   }
}
