/*
 * Lists the tree grouping choices, each with a localized display name. Both constants share the
 * root title from menuPanelAllDevices.
 */
package rs.zendenix.icmynet.flow.client.ui.tree;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.view.commons.tree.grouping.TreeGrouping;

/**
 * List of grouping options available for the tree
 * <p/>
 */
public enum NetFlowTreeGrouping implements TreeGrouping {

    NONE(FlowMessages.instance.menuPanelNone()),
    TAG(FlowMessages.instance.menuPanelTag());

    /**
     * This initializer runs before the constructor body, so ROOT_TITLE is already set when it is
     * copied into rootNodeTitle.
     */
    private final String ROOT_TITLE = FlowMessages.instance.menuPanelAllDevices();
    private String displayName;
    private String rootNodeTitle;

    NetFlowTreeGrouping(String displayName) {
        this.displayName = displayName;
        this.rootNodeTitle = ROOT_TITLE;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRootNodeTitle() {
        return rootNodeTitle;
    }
}
