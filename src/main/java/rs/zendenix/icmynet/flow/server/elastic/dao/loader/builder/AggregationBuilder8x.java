package rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder;

import co.elastic.clients.elasticsearch._types.aggregations.Aggregation;
import co.elastic.clients.elasticsearch._types.aggregations.AggregationBase;

/***
 * A wrapper class for creating and holding Netflow query aggregation data.
 */
public class AggregationBuilder8x {
	// Netflow aggregation name to be used in queries.
	private String name;

	// Netflow aggregation term.
	private Aggregation aggregation;

	/**
	 * Optional companion to the aggregation; null unless set through the three-argument factory or
	 * the setter.
	 */
	private AggregationBase aggregationBase;

	public static AggregationBuilder8x of(String name, Aggregation aggregation) {
		return new AggregationBuilder8x(name, aggregation);
	}

	/**
	 * Same as the two-argument factory, but also attaches an aggregation base to the new wrapper.
	 */
	public static AggregationBuilder8x of(String name, Aggregation aggregation, AggregationBase base) {
		AggregationBuilder8x builder = new AggregationBuilder8x(name, aggregation);
		builder.setAggregationBase(base);
		return builder;
	}

	/***
	 * Creates a new aggregation pair.
	 *
	 * @param name Netflow aggregation name.
	 * @param aggregation Netflow aggregation term.
	 */
	public AggregationBuilder8x(String name, Aggregation aggregation) {
		this.name = name;
		this.aggregation = aggregation;
	}

	/**
	 * Gets the name of the aggregation.
	 *
	 * @return The aggregation name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the Netflow aggregation term.
	 *
	 * @return The aggregation.
	 */
	public Aggregation getAggregation() {
		return aggregation;
	}

	public AggregationBase getAggregationBase() {
		return aggregationBase;
	}

	public void setAggregationBase(AggregationBase aggregationBase) {
		this.aggregationBase = aggregationBase;
	}
}
