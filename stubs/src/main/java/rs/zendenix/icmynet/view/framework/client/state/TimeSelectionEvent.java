package rs.zendenix.icmynet.view.framework.client.state;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

/**
 * Stand-in for the host platform's event of a newly selected timeframe (from the time picker or
 * a chart zoom).
 */
public class TimeSelectionEvent extends GwtEvent<TimeSelectionEvent.Handler> {

	public interface Handler extends EventHandler {
		void onTimeSelection(TimeSelectionEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final Timeframe timeframe;

	public TimeSelectionEvent(Timeframe timeframe) {
		this.timeframe = timeframe;
	}

	public Timeframe getTimeframe() {
		return timeframe;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onTimeSelection(this);
	}
}
