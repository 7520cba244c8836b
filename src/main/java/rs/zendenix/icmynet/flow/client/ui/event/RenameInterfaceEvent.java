/*
 * GWT event that carries the TreeNodeInfo of an interface to rename to each Handler through
 * onRename. The node is supplied through the constructor or setNode.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

public class RenameInterfaceEvent extends GwtEvent<RenameInterfaceEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onRename(RenameInterfaceEvent event);
	}
	public static final GwtEvent.Type<RenameInterfaceEvent.Handler> TYPE = new GwtEvent.Type<RenameInterfaceEvent.Handler>();
	private TreeNodeInfo node;
	
	/**
	 * Leaves node null; setNode must be called before firing if handlers need the node.
	 */
	public RenameInterfaceEvent() {
	}
	
	public RenameInterfaceEvent(TreeNodeInfo node) {
		this.node = node;
	}
	
	public TreeNodeInfo getNode() {
		return node;
	}
	public void setNode(TreeNodeInfo node) {
		this.node = node;
	}
	
	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}
	
	@Override
	protected void dispatch(Handler handler) {
		handler.onRename(this);
	}

}
