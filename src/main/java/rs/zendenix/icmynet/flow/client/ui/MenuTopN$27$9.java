/*
 * Deferred SET lookup run after the given tree refreshes: doOnRefresh searches
 * menuTopN.subnetSetTree for the node given by pattern set id and set id, then runs the shared
 * switch handling and passes the node to bringToView.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

/**
 * Subnet/Set search on {@code OneTimeTreeCompleteHandler.doOnRefresh()} callback
 */
class MenuTopN$27$9 extends OneTimeTreeCompleteHandler {
    final MenuTopN$27 outer;
    final Long patternSetId;
    final Long setId;
    final DashboardV2ModuleSwitchEvent event;

    /**
     * The tree is passed only to the superclass and not kept; the search reads subnetSetTree at
     * refresh time, which is also the tree MenuTopN$27 passes in.
     */
    MenuTopN$27$9(MenuTopN$27 outer, CustomTree tree, Long patternSetId, Long setId,
            DashboardV2ModuleSwitchEvent event) {
        super(tree);
        this.outer = outer;
        this.patternSetId = patternSetId;
        this.setId = setId;
        this.event = event;
    }

    @Override
    public void doOnRefresh() {
        TreeNodeInfo s = outer.menuTopN.findSubnetOrSet(outer.menuTopN.subnetSetTree,
                NetflowAlarmScopeType.SET,
                patternSetId, setId);

        outer.invokeModuleSwitchEvents(event, s, outer.menuTopN.subnetSetTree);
        outer.menuTopN.bringToView(s);
    }
}
