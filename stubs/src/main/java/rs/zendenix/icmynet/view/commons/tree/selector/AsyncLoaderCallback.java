package rs.zendenix.icmynet.view.commons.tree.selector;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's request, from a lookup, to load a node's children first.
 */
public interface AsyncLoaderCallback {

	void onModelLoading(TreeNodeInfo node);
}
