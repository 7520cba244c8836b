package rs.zendenix.icmynet.utility.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's count of an object's events by level.
 */
public class EventStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<Integer, Long> counts = new HashMap<Integer, Long>();

	public void add(int level, long count) {
		counts.merge(level, count, Long::sum);
	}

	public long getCount(int level) {
		return counts.getOrDefault(level, 0L);
	}
}
