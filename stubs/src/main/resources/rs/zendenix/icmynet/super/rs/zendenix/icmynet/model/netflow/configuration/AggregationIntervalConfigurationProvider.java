package rs.zendenix.icmynet.model.netflow.configuration;

/**
 * Stand-in for the host platform's source of the module's aggregation interval (minutes), as the
 * browser has it (GWT super-source of the server's class): the setting's default, the page
 * reading no database.
 */
public class AggregationIntervalConfigurationProvider {

	private static final AggregationIntervalConfigurationProvider instance = new AggregationIntervalConfigurationProvider();

	public static AggregationIntervalConfigurationProvider getInstance() {
		return instance;
	}

	public int getAggregationInterval() {
		return (Integer) FlowConfigurationDefaults.AGGREGATION_INTERVAL.getDefaultValue();
	}
}
