/*
 * Converts a millisecond offset to a Duration and moves a Date back by it, e.g. 3600000 gives a
 * Date one hour earlier; a negative offset moves it forward.
 */
package rs.zendenix.icmynet.flow.server.overview;

import java.time.Duration;
import java.util.Date;

public class CompareUtil {
	public static Duration getCompareOffsetAsDuration(long offsetInMillis) {
		return Duration.ofMillis(offsetInMillis);
	}

	public static Date shiftDate(Date date, long offsetInMillis) {
		Duration offset = CompareUtil.getCompareOffsetAsDuration(offsetInMillis);
		return Date.from(date.toInstant().minus(offset));
	}
}
