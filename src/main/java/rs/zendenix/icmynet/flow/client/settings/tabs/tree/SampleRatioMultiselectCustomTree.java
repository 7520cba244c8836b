/*
 * A multiselect tree in which selecting a tag or untagged node also marks that node and each of
 * its direct children as selected in the tree model.
 */
package rs.zendenix.icmynet.flow.client.settings.tabs.tree;

import rs.zendenix.icmynet.view.commons.tree.MultiselectCustomTree;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

public class SampleRatioMultiselectCustomTree extends MultiselectCustomTree {

    @SuppressWarnings("deprecation")
    public SampleRatioMultiselectCustomTree(TreeModel viewModel) {
        super(viewModel);
    }

    @Override
    public void select(TreeNodeInfo node) {
        // The base selection runs first. The extra model updates apply only when the user object
        // is a TagNode or UntaggedNode, and they reach direct children only, not deeper
        // descendants.
        super.select(node);

        if ((node.getUserObject() instanceof TagNode) || (node.getUserObject() instanceof UntaggedNode)) {
            super.getTreeModel().setSelected(node, true, false);

            for (TreeNodeInfo child : node.getChildren()) {
                super.getTreeModel().setSelected(child, true, true);
            }
        }
    }
}
