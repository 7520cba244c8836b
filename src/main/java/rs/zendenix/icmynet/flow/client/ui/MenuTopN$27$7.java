/*
 * When the watched tree finishes refreshing, doOnRefresh looks up the pattern node by id in that
 * same tree, runs the shared switch handling for it and passes it to bringToView, so a switch that
 * arrived while the tree was loading completes once the data is there.
 */
package rs.zendenix.icmynet.flow.client.ui;

import rs.zendenix.icmynet.flow.client.ui.event.DashboardV2ModuleSwitchEvent;
import rs.zendenix.icmynet.view.commons.tree.CustomTree;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;
import rs.zendenix.icmynet.view.commons.tree.util.OneTimeTreeCompleteHandler;

/**
 * Pattern search handler on {@code OneTimeTreeCompleteHandler.doOnRefresh()} callback
 */
class MenuTopN$27$7 extends OneTimeTreeCompleteHandler {
    final MenuTopN$27 outer;
    final Long patternId;
    final CustomTree tree;
    final DashboardV2ModuleSwitchEvent event;

    MenuTopN$27$7(MenuTopN$27 outer, CustomTree tree, Long patternId, DashboardV2ModuleSwitchEvent event) {
        super(tree);
        this.outer = outer;
        this.patternId = patternId;
        this.tree = tree;
        this.event = event;
    }

    @Override
    public void doOnRefresh() {
        // findPattern may return null; invokeModuleSwitchEvents then opens the first child of the
        // tree's root instead.
        TreeNodeInfo p = outer.menuTopN.findPattern(tree, patternId);

        outer.invokeModuleSwitchEvents(event, p, tree);
        outer.menuTopN.bringToView(p);
    }
}
