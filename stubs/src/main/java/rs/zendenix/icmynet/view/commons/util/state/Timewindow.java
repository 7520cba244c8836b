package rs.zendenix.icmynet.view.commons.util.state;

/**
 * Stand-in for the host platform's kinds of selected time range: a moving window ending now, or a
 * custom range.
 */
public enum Timewindow {
	LAST_HOUR(60 * 60 * 1000L), LAST_DAY(24 * 60 * 60 * 1000L), LAST_WEEK(7 * 24 * 60 * 60 * 1000L), CUSTOM(0);

	private final long duration;

	Timewindow(long duration) {
		this.duration = duration;
	}

	/** Whether the range ends at the current time (it moves with time). */
	public boolean isEndCurrentTime() {
		return this != CUSTOM;
	}

	/** The window's length in milliseconds (0 for a custom range). */
	public long getDuration() {
		return duration;
	}
}
