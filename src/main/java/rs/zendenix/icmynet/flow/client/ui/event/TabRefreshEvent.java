package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when the shown tab has to load its data again (for example after an interface was renamed).
 */
public class TabRefreshEvent extends GwtEvent<TabRefreshEvent.Handler> {

	public interface Handler extends EventHandler {
		void onTabRefresh(TabRefreshEvent event);
	}

	/**
	 * Shared by all instances, so every handler registered under this type is told each time one
	 * is fired.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onTabRefresh(this);
	}
}
