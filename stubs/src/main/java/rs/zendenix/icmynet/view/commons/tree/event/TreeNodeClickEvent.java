package rs.zendenix.icmynet.view.commons.tree.event;

import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

/**
 * Stand-in for the host platform's event of a click on a tree node.
 */
public class TreeNodeClickEvent extends GwtEvent<TreeNodeClickHandler> {

	public static final Type<TreeNodeClickHandler> TYPE = new Type<TreeNodeClickHandler>();

	private final TreeNodeInfo node;

	public TreeNodeClickEvent(TreeNodeInfo node) {
		this.node = node;
	}

	public TreeNodeInfo getNode() {
		return node;
	}

	@Override
	public Type<TreeNodeClickHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TreeNodeClickHandler handler) {
		handler.onClick(this);
	}
}
