package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired after the raw-file tree has been loaded again and its file list refilled.
 */
public class RawDataReloadEvent extends GwtEvent<RawDataReloadEvent.Handler> {

	public interface Handler extends EventHandler {
		void onReload(RawDataReloadEvent event);
	}

	/**
	 * Shared static type; handlers registered under it receive this instance, which carries no
	 * fields.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onReload(this);
	}
}
