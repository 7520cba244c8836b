package rs.zendenix.icmynet.view.framework.client.state.timeframe;

import java.util.Date;

import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

/**
 * Stand-in for the host platform's builder of time ranges.
 */
public final class TimeframeFactory {

	private TimeframeFactory() {
	}

	public static Timeframe from(Date start, Date end) {
		return new Timeframe(start, end);
	}
}
