package rs.zendenix.icmynet.flow.client.ui.tree;

import com.google.gwt.view.client.ProvidesKey;

import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Provides keys for tree nodes, built from the identifier of the node and the identifiers
 * of all of its parents.
 */
public class ExporterTreeKeyProvider implements ProvidesKey<TreeNodeInfo> {

    private static final String DELIMITER = "##";

    public ExporterTreeKeyProvider() {
    }

    @Override
    public Object getKey(TreeNodeInfo item) {
        StringBuilder sb = new StringBuilder();
        // First add key identifier for specific node object
        sb.append(getNodeIdent(item));

        // Then append key identifiers for any of their parents identified by constant ident delimiter
        // and go up until no other parent of item is available.
        for (TreeNodeInfo parent = item.getParent(); parent != null; parent = parent.getParent()) {
            sb.append(DELIMITER);
            sb.append(getNodeIdent(parent));
        }

        return sb.toString();
    }

    /**
     * Depending on node Object type function will return a uniq key for that node. In case that node is of type
     * {@link rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode} or {@link rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode}
     * database id of object is returned. In case of group object type return TreeNodeInfo.text.
     * @param item tree node to identify
     * @return database id of {@link rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode} or
     * {@link rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode}. In case of group node its text for identification.
     */
    private String getNodeIdent(TreeNodeInfo item){
        Object userObject = item.getUserObject();

        if (userObject instanceof ExporterNode) {
            ExporterNode exporterNode = (ExporterNode)userObject;
            return String.valueOf(exporterNode.getId());
        }
        if (userObject instanceof InterfaceNode) {
            InterfaceNode interfaceNode = (InterfaceNode)userObject;
            return String.valueOf(interfaceNode.getId());
        }
        return item.getText();
    }
}
