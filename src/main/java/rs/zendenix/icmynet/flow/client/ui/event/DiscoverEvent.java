/*
 * GWT event carrying a TreeNodeInfo to each Handler through onDiscover. The node can be given to
 * the constructor or set later.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.commons.tree.common.TreeNodeInfo;

public class DiscoverEvent extends GwtEvent<DiscoverEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onDiscover(DiscoverEvent event);
	}
	public static final GwtEvent.Type<DiscoverEvent.Handler> TYPE = new GwtEvent.Type<DiscoverEvent.Handler>();
	private TreeNodeInfo node;
	
	/**
	 * Leaves node null until setNode is called, so handlers may receive a null node if the sender
	 * skips that step.
	 */
	public DiscoverEvent() {
	}
	
	public DiscoverEvent(TreeNodeInfo node) {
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
		handler.onDiscover(this);
	}

}
