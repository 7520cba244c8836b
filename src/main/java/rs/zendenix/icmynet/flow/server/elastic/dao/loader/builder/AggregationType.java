package rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder;

/**
 * An enumeration of aggregation types.
 *
 */
public enum AggregationType {
	/**
	 * Metric kinds a caller can ask for when building an aggregation.
	 */
	AVG, MAX, MIN, SUM
}
