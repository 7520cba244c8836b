/*
 * GWT event that signals an overview selection. It holds a view, a tab, a content and a
 * CommonDisplayItem, all fixed by the constructor. Unlike the other events here, its Handler
 * receives those four values as arguments rather than the event object.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

public class OverviewSelectEvent extends GwtEvent<OverviewSelectEvent.Handler> {
	public static interface Handler extends EventHandler {
		void onSelect(ViewInfo viewInfo, TabInfo tabInfo, Content content, CommonDisplayItem cdi);
	}
	public static final GwtEvent.Type<OverviewSelectEvent.Handler> TYPE = new GwtEvent.Type<OverviewSelectEvent.Handler>();
	private ViewInfo viewInfo;
	private TabInfo tabInfo;
	private Content content;
	/**
	 * Stored from the cdi constructor argument and passed to handlers as the fourth argument.
	 */
	private CommonDisplayItem userObject;
	
	public OverviewSelectEvent(ViewInfo viewInfo, TabInfo tabInfo, Content content, CommonDisplayItem cdi) {
		this.viewInfo = viewInfo;
		this.tabInfo = tabInfo;
		this.content = content;
		this.userObject = cdi;
	}

	/**
	 * Static form of TYPE for registering handlers; it returns the same object as
	 * getAssociatedType.
	 */
	public static Type<Handler> getType() {
		return TYPE;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		// Unpacks the fields so that handlers never see the event instance itself.
		handler.onSelect(this.viewInfo, this.tabInfo, this.content, userObject);
	}

}
