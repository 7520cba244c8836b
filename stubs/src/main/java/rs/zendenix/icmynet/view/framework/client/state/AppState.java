package rs.zendenix.icmynet.view.framework.client.state;

import java.util.Date;
import java.util.LinkedList;

import com.google.gwt.event.shared.EventBus;

import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;

/**
 * Stand-in for the host platform's global state: the selected timeframe (at first the last hour),
 * following every time selection on the bus, with the earlier ones kept for going back.
 */
public class AppState {

	private static final long HOUR = 60 * 60 * 1000L;

	private final EventBus eventBus;
	private final LinkedList<Timeframe> previous = new LinkedList<Timeframe>();
	private Timeframe timeframe;
	private boolean goingBack;

	public AppState(EventBus eventBus) {
		this.eventBus = eventBus;
		Date now = new Date();
		timeframe = new Timeframe(new Date(now.getTime() - HOUR), now, Timewindow.LAST_HOUR);
		eventBus.addHandler(TimeSelectionEvent.TYPE, new TimeSelectionEvent.Handler() {
			@Override
			public void onTimeSelection(TimeSelectionEvent event) {
				if (!goingBack) {
					previous.addLast(timeframe);
				}
				timeframe = event.getTimeframe();
			}
		});
	}

	public Timeframe getTimeframe() {
		return timeframe;
	}

	/** Selects the timeframe chosen before the current one again, if there is one. */
	public void goToPreviousTimeframe() {
		if (!previous.isEmpty()) {
			goingBack = true;
			try {
				eventBus.fireEvent(new TimeSelectionEvent(previous.removeLast()));
			} finally {
				goingBack = false;
			}
		}
	}
}
