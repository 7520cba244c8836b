package rs.zendenix.icmynet.view.commons.panel.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's notice that a panel has changed its layout.
 */
public class LayoutUpdateEvent extends GwtEvent<LayoutUpdateEvent.Handler> {

	public interface Handler extends EventHandler {
		void onChange();
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onChange();
	}
}
