package rs.zendenix.icmynet.utility.server.adjuster;

import java.time.Instant;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAdjuster;

/**
 * Stand-in for the host platform's adjuster that moves an instant forward to the next boundary of
 * a period (counted from the epoch), or leaves it where it lies on one.
 */
public class NextOrSamePeriod implements TemporalAdjuster {

	private final long periodMillis;

	public NextOrSamePeriod(long periodMillis) {
		this.periodMillis = periodMillis;
	}

	@Override
	public Temporal adjustInto(Temporal temporal) {
		long millis = Instant.from(temporal).toEpochMilli();
		long rest = Math.floorMod(millis, periodMillis);
		long adjusted = rest == 0 ? millis : millis - rest + periodMillis;
		return temporal.with(ChronoField.INSTANT_SECONDS, Math.floorDiv(adjusted, 1000L))
				.with(ChronoField.NANO_OF_SECOND, Math.floorMod(adjusted, 1000L) * 1000000L);
	}
}
