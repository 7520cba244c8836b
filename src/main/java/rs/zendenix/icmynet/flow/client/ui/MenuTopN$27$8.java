/*
 * Deferred subnet lookup: the superclass watches one tree for its refresh, and doOnRefresh then
 * searches a second tree for the SUBNET node given by pattern subnet id and subnet id, runs the
 * shared switch handling and passes the node to bringToView.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

/**
 * Subnet search on {@code OneTimeTreeCompleteHandler.doOnRefresh()} callback
 */
class MenuTopN$27$8 extends OneTimeTreeCompleteHandler {
    final MenuTopN$27 outer;
    final CustomTree tree;
    final Long patternSubnetId;
    final Long subnetId;
    final DashboardV2ModuleSwitchEvent event;

    /**
     * watchedTree goes to the superclass and tree is kept for the search; MenuTopN$27 passes the
     * same tree for both.
     */
    MenuTopN$27$8(MenuTopN$27 outer, CustomTree watchedTree, CustomTree tree, Long patternSubnetId, Long subnetId,
            DashboardV2ModuleSwitchEvent event) {
        super(watchedTree);
        this.outer = outer;
        this.tree = tree;
        this.patternSubnetId = patternSubnetId;
        this.subnetId = subnetId;
        this.event = event;
    }

    @Override
    public void doOnRefresh() {
        // A null result is handled by invokeModuleSwitchEvents, which falls back to the first
        // child of the tree's root.
        TreeNodeInfo s = outer.menuTopN.findSubnetOrSet(tree, NetflowAlarmScopeType.SUBNET, patternSubnetId, subnetId);

        outer.invokeModuleSwitchEvents(event, s, tree);
        outer.menuTopN.bringToView(s);
    }
}
