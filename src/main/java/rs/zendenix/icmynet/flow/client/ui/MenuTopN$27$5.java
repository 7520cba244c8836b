/*
 * Tree-completion handler that reselects a network interface in the exporter tree. It finds the
 * interface by its exporter-interface ID and interface ID, and sends the interface's SNMP index to
 * the React side as a string. The refresh step fires the module-switch events, but only when the
 * tree has no grouping. The load-complete and refresh-complete steps call the parent handler
 * first, then look the node up again and bring it into view.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.NetFlowTreeGrouping;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;
import rs.zendenix.icmynet.view.framework.client.state.ReactGwtBridge;

class MenuTopN$27$5 extends OneTimeTreeCompleteHandler {
   final Long val$exporterInterfaceId;
   final Long val$interfaceId;
   final DashboardV2ModuleSwitchEvent val$event;
   final MenuTopN$27 this$1;

   MenuTopN$27$5(MenuTopN$27 this$1, CustomTree tree, Long exporterInterfaceId, Long interfaceId, DashboardV2ModuleSwitchEvent event) {
      super(tree);
      this.this$1 = this$1;
      this.val$exporterInterfaceId = exporterInterfaceId;
      this.val$interfaceId = interfaceId;
      this.val$event = event;
   }

   public void doOnRefresh() {
      // With any grouping other than NONE this step does nothing, since the lookup searches only
      // the ungrouped tree.
      if (this.this$1.menuTopN.getSelectedGroupingType() == NetFlowTreeGrouping.NONE) {
         TreeNodeInfo wanted = this.this$1.menuTopN.findInterfaceInNoneTreeById(this.val$exporterInterfaceId, this.val$interfaceId);
         this.this$1.invokeModuleSwitchEvents(this.val$event, wanted, this.this$1.menuTopN.exporterTree);
         // The SNMP index is passed to the React side as a string, for a node that was found.
         if (wanted != null) {
            // The user object is cast to InterfaceNode; a node holding a different type would
            // throw a ClassCastException here.
            InterfaceNode cdi = (InterfaceNode)wanted.getUserObject();
            // For example, an SNMP index of 12 is sent as "12".
            ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
         }
      }

   }

   public void onLoadComplete() {
      // The parent's load-complete logic runs before this lookup.
      super.onLoadComplete();
      // These completion steps do not check the grouping type; they use the same ungrouped lookup
      // in every case.
      TreeNodeInfo wanted = this.this$1.menuTopN.findInterfaceInNoneTreeById(this.val$exporterInterfaceId, this.val$interfaceId);
      // bringToView is called even when the lookup returns null; only the SNMP step below checks
      // for null.
      this.this$1.menuTopN.bringToView(wanted, false);
      if (wanted != null) {
         InterfaceNode cdi = (InterfaceNode)wanted.getUserObject();
         ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
      }
   }

   public void onRefreshComplete() {
      // The parent's refresh-complete logic runs first, then the same lookup, scroll and SNMP
      // steps as after a load.
      super.onRefreshComplete();
      TreeNodeInfo wanted = this.this$1.menuTopN.findInterfaceInNoneTreeById(this.val$exporterInterfaceId, this.val$interfaceId);
      this.this$1.menuTopN.bringToView(wanted, false);
      if (wanted != null) {
         InterfaceNode cdi = (InterfaceNode)wanted.getUserObject();
         ReactGwtBridge.sendInterfaceSNMP(String.valueOf(cdi.getSnmpIndex()));
      }
   }
}
