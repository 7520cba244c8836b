package rs.zendenix.icmynet.view.commons.panel.search;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's entry of a tree search's results: its text and tree node.
 */
public class ResultInfo {

	private final String text;
	private final TreeNodeInfo node;

	public ResultInfo(String text, TreeNodeInfo node) {
		this.text = text;
		this.node = node;
	}

	public String getText() {
		return text;
	}

	public TreeNodeInfo getNode() {
		return node;
	}
}
