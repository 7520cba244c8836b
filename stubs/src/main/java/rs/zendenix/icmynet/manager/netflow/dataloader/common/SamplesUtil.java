package rs.zendenix.icmynet.manager.netflow.dataloader.common;

import java.util.Date;

import rs.zendenix.icmynet.model.netflow.TrafficGrain;

/**
 * Stand-in for the host platform's helpers for sample times.
 */
public final class SamplesUtil {

	private SamplesUtil() {
	}

	/** The time one sample of the grain later. */
	public static Date extendEndTime(Date time, TrafficGrain grain) {
		return new Date(time.getTime() + grain.periodInMinutes() * 60000L);
	}

	/** True when now lies in start..end: the sample of that span may not be stored yet. */
	public static boolean isLastTimeframe(Date start, Date end, Date now, TrafficGrain grain) {
		return !now.before(start) && !now.after(end);
	}
}
