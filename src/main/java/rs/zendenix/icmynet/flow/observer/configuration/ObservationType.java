package rs.zendenix.icmynet.flow.observer.configuration;

/**
 * The parts of the module's configuration that observers follow; a handler that changes one of
 * them notifies its observers through the ServiceController.
 */
public enum ObservationType {
	/**
	 * An observer learns which of these parts changed from the constant it is passed.
	 */
	AGGREGATION_INTERVAL,
	ARCHIVER_PROPERTIES,
	COUNTER_CONFIGURATION,
	DEDUPLICATION,
	FLOW_FILTERING,
	FLOW_SAMPLE_RATIO,
	PATTERN_SUBNET_STRUCTURE,
	REVERSE_DNS_LOOKUP,
	SERVICE_PORT,
	SHOULD_WHOIS,
	USER_DEFINED_FILTER,
	USER_MAPPING
}
