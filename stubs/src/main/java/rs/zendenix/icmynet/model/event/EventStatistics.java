package rs.zendenix.icmynet.model.event;

import java.io.Serializable;
import java.util.HashMap;

import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * Stand-in for the host platform's count of an object's events by severity level, as the server
 * sends it.
 */
public class EventStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<SeverityLevel, Long> counts = new HashMap<SeverityLevel, Long>();

	public long getCount(SeverityLevel level) {
		Long count = counts.get(level);
		return count == null ? 0 : count;
	}
}
