package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired after a report has been scheduled, so that report lists can load again.
 */
public class ScheduleReportEvent extends GwtEvent<ScheduleReportEvent.Handler> {

	public interface Handler extends EventHandler {
		void onScheduleReport(ScheduleReportEvent event);
	}

	/**
	 * Shared by all instances; the event carries no data beyond the fact that a report was
	 * scheduled.
	 */
	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onScheduleReport(this);
	}
}
