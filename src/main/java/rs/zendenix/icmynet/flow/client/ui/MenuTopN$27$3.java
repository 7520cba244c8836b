/*
 * Timer that brings the captured tree node into view, with the false flag, when it fires.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * It acts only when it is scheduled; the delay is chosen by the code that schedules it.
 */
class MenuTopN$27$3 extends Timer {
   final TreeNodeInfo val$wantedTNI;
   final MenuTopN$27 this$1;

   MenuTopN$27$3(MenuTopN$27 this$1, TreeNodeInfo wantedTNI) {
      this.this$1 = this$1;
      this.val$wantedTNI = wantedTNI;
   }

   public void run() {
      this.this$1.menuTopN.bringToView(this.val$wantedTNI, false);
   }
}
