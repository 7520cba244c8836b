package rs.zendenix.icmynet.view.commons.util;

/**
 * Stand-in for the host platform's conversion of a volume alarm's threshold between bytes and a
 * value with a prefix (steps of 1024).
 */
public final class VolumeAlarmUtil {

	private VolumeAlarmUtil() {
	}

	public static long calcNumberOfBytes(double value, ComputerUnitPrefix prefix) {
		return Math.round(value * Math.pow(1024, prefix.ordinal()));
	}

	/** The byte count in the largest prefix under it. */
	public static double calcValueWithUnit(long bytes) {
		ComputerUnitPrefix prefix = new MetricsFormatter(true).getUnitPrefix(bytes);
		return bytes / Math.pow(1024, prefix.ordinal());
	}
}
