package rs.zendenix.icmynet.view.commons.tree.selector;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's step of a tree search: from a node, the child on the way to
 * the wanted object, or null.
 */
public abstract class LookupStrategy {

	protected String tagName;
	private TreeNodeSelector selector;

	public abstract TreeNodeInfo lookup(TreeNodeInfo node, Long id, AsyncLoaderCallback async);

	public TreeNodeSelector getSelector() {
		return selector;
	}

	void setSelector(TreeNodeSelector selector) {
		this.selector = selector;
	}

	void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
