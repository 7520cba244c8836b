package rs.zendenix.icmynet.manager;

import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.model.elastic.NetflowIndicesCache;

/**
 * Stand-in for the host platform's arithmetic of the flow indices: the finest sample among
 * indices, and a stored per-second count (or a count over some seconds) in the unit shown.
 */
public final class ElasticIndexUtils {

	private ElasticIndexUtils() {
	}

	public static int getMinimalSample(String[] indices) {
		int min = Integer.MAX_VALUE;
		for (String index : indices) {
			min = Math.min(min, NetflowIndicesCache.get().getSampleSeconds(index));
		}
		return min;
	}

	public static Double getThroughputValue(MeasurementUnits unit, double perSecond) {
		return perSecond * unit.getFactor();
	}

	public static Double getThroughputValuePerSec(MeasurementUnits unit, double count, long seconds) {
		return getThroughputValue(unit, count / seconds);
	}
}
