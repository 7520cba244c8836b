package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a tree selection has settled, after the menu has finished loading for it.
 */
public class MenuLoadingCompletedEvent extends GwtEvent<MenuLoadingCompletedEvent.Handler> {

	/**
	 * The handler is called with no argument, since the event carries no data.
	 */
	public interface Handler extends EventHandler {
		void onMenuLoadingCompleted();
	}

	/**
	 * One type shared by every instance; handlers register under it.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onMenuLoadingCompleted();
	}
}
