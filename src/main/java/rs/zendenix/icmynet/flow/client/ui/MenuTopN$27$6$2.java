package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.user.client.Timer;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.selector.TreeNodeSelector;

/**
 * Handles the completion of selecting an interface node in the tag tree.
 * <p/>
 * Fires the module switch events for the selected node, then schedules further handling of the node on a timer.
 */
class MenuTopN$27$6$2 implements TreeNodeSelector.NodeSelectionCompleteHandler {
    final MenuTopN$27$6 outer;

    MenuTopN$27$6$2(MenuTopN$27$6 outer) {
        super();
        this.outer = outer;
    }

    /**
     * The exporter tree's switch events fire before the timer is armed, so the 350 ms follow-up
     * for interfaceNode always runs after the switch has been forwarded.
     */
    @Override
    public void onSelection(TreeNodeInfo interfaceNode) {

        // Fire event from exporter tree
        outer.outer.invokeModuleSwitchEvents(outer.event, interfaceNode, outer.outer.menuTopN.exporterTree);

        // Schedule follow-up handling of the selected interface on a timer
        Timer t = new MenuTopN$27$6$2$1(this, interfaceNode);
        t.schedule(350);
    }
}
