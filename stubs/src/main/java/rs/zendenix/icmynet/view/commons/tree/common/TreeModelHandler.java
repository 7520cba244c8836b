package rs.zendenix.icmynet.view.commons.tree.common;

import java.util.List;

/**
 * Stand-in for the host platform's callback of a tree model's load: the children of a node, a
 * load that changed nothing, or a failed one.
 */
public interface TreeModelHandler {

	void onResponse(TreeNodeInfo node, List<TreeNodeInfo> children);

	void onCancel();

	void onFailure(TreeNodeInfo node);
}
