package rs.zendenix.icmynet.flow.client.ui.tree;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.tree.strategy.ExporterTreeModelStrategy;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModel;
import rs.zendenix.icmynet.view.commons.tree.common.TreeModelHandler;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * This model provides the data and content of tree by delegation to specific
 * {@link rs.zendenix.icmynet.flow.client.ui.tree.strategy.ExporterTreeModelStrategy}.
 *
 */
public class ExporterTreeModel extends TreeModel {

    /**
     * This must be set before either loadChildInfos is called, or those calls throw
     * NullPointerException.
     */
    private ExporterTreeModelStrategy strategy;

    public ExporterTreeModel(TreeNodeInfo treeNodeInfo) {
        super(treeNodeInfo);
    }

    public void setStrategy(ExporterTreeModelStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Asynchronous function to populate passed parentInfo with updated content
     *
     * @param parentInfo   Information about node which should be populated
     * @param modelHandler Callback to signal when method finished populating children
     */
    public void loadChildInfos(TreeNodeInfo parentInfo, TreeModelHandler modelHandler) {
        strategy.loadChildInfos(parentInfo, modelHandler);
    }

    /**
     * This method should only be called after children of node are populated.
     *
     * @param nodeToUpdate     node which will be synchronized with provided old children
     * @param oldNodeChildlren can be set to null meaning children of TreeNodeInfo are filtered/updated
     *                         else states should be retained for old children.
     * @param modelHandler     Callback to signal method finished updating states
     */
    public void loadChildInfos(TreeNodeInfo nodeToUpdate, List<TreeNodeInfo> oldNodeChildlren, TreeModelHandler modelHandler) {
        // The model passes itself so the strategy can work on this tree.
        strategy.loadChildInfos(nodeToUpdate, oldNodeChildlren, modelHandler, this);
    }
}
