package rs.zendenix.icmynet.model.netflow.alarm;

/**
 * Stand-in for the host platform's periods over which a volume alarm sums traffic.
 */
public enum VolumeAlarmPeriod {
	ONE_MINUTE(1), FIVE_MINUTES(5), FIFTEEN_MINUTES(15), THIRTY_MINUTES(30), ONE_HOUR(60);

	private final int periodInMinutes;

	VolumeAlarmPeriod(int periodInMinutes) {
		this.periodInMinutes = periodInMinutes;
	}

	public int getPeriodInMinutes() {
		return periodInMinutes;
	}

	/** The shortest period that holds at least one aggregation interval (in minutes). */
	public static VolumeAlarmPeriod getAlarmPeriodFromAggregationInterval(int aggregationInterval) {
		for (VolumeAlarmPeriod period : values()) {
			if (period.periodInMinutes >= aggregationInterval) {
				return period;
			}
		}
		return ONE_HOUR;
	}
}
