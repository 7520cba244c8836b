package rs.zendenix.icmynet.view.commons.util.state;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the host platform's selected time range.
 */
public class Timeframe implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date start;
	private Date end;
	private Timewindow timewindow = Timewindow.CUSTOM;

	public Timeframe() {
	}

	public Timeframe(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	/** A range of the given kind (a custom one from the two-argument constructor). */
	public Timeframe(Date start, Date end, Timewindow timewindow) {
		this(start, end);
		this.timewindow = timewindow;
	}

	public Timewindow getTimewindow() {
		return timewindow;
	}

	public Date getStart() {
		return start;
	}

	/** Milliseconds from start to end. */
	public long getDuration() {
		return end.getTime() - start.getTime();
	}

	public Date getEnd() {
		return end;
	}
}
