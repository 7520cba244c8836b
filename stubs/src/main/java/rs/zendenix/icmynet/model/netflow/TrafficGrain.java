package rs.zendenix.icmynet.model.netflow;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the host platform's grains of stored traffic: one-minute samples (g1) kept for two
 * days, hourly samples (g2) kept for 31 days, daily samples (g3) kept beyond that. The traffic
 * records of each grain have their own tables.
 */
public enum TrafficGrain {
	ONE("g1", 1, 2), TWO("g2", 60, 31), THREE("g3", 1440, Integer.MAX_VALUE);

	private final String name;
	private final int periodInMinutes;
	private final int keptDays;

	TrafficGrain(String name, int periodInMinutes, int keptDays) {
		this.name = name;
		this.periodInMinutes = periodInMinutes;
		this.keptDays = keptDays;
	}

	public String getName() {
		return name;
	}

	public int periodInMinutes() {
		return periodInMinutes;
	}

	/** The finest grain still kept at the time, as seen at now. */
	public static TrafficGrain keptAt(long time, long now) {
		for (TrafficGrain grain : values()) {
			if (now - time <= TimeUnit.DAYS.toMillis(grain.keptDays)) {
				return grain;
			}
		}
		return THREE;
	}

	public static TrafficGrain valueOfName(String name) {
		for (TrafficGrain grain : values()) {
			if (grain.name.equals(name)) {
				return grain;
			}
		}
		throw new IllegalArgumentException(name);
	}
}
