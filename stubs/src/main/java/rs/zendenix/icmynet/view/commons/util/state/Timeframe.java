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

	public Timeframe() {
	}

	public Timeframe(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}
}
