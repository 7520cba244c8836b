package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's kinds of traffic chart: rate over time, or amount per interval.
 * The name is the measure the React views and the reports use.
 */
public enum ChartType {
	THROUGHPUT, VOLUME;

	public String getName() {
		return name().toLowerCase();
	}
}
