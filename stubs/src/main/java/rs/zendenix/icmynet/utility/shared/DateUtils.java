package rs.zendenix.icmynet.utility.shared;

import java.util.Date;

/**
 * Stand-in for the host platform's date helpers, shared by the browser and the server.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/** The date rounded down to a whole number of steps (milliseconds) since the epoch. */
	public static Date floorDate(Date date, long step) {
		return new Date(date.getTime() - date.getTime() % step);
	}
}
