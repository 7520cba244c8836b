package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's kinds of traffic chart: rate over time, or amount per interval.
 */
public enum ChartType {
	THROUGHPUT, VOLUME
}
