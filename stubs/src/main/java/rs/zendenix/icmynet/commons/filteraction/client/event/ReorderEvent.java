package rs.zendenix.icmynet.commons.filteraction.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's notice that the filter rules were reordered.
 */
public class ReorderEvent extends GwtEvent<ReorderEvent.Handler> {

	public interface Handler extends EventHandler {
		void onReorder(ReorderEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onReorder(this);
	}
}
