package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Tells that a chart or table wrapper has finished drawing its data.
 */
public class WrapperCompleteEvent extends GwtEvent<WrapperCompleteEvent.Handler> {

	/**
	 * No argument is passed, so a handler cannot tell from the call which wrapper finished.
	 */
	public interface Handler extends EventHandler {
		void onWrapperComplete();
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onWrapperComplete();
	}
}
