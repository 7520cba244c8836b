package rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder;

import co.elastic.clients.elasticsearch._types.query_dsl.RangeQuery;
import co.elastic.clients.json.JsonData;

import java.time.LocalDateTime;

import rs.zendenix.icmynet.elastic.netflow.IndexFields;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * A base class for creating Netflow queries. It provides facilities such as extending the range of
 * User selected time interval and providing the sampling interval.
 *
 */
public abstract class Builder8x {

	/**
	 * Initiator endpoints, when source is the initiator, using connection as the unique key.
	 */
	protected static final String CONV_TERM_SRC_INI = "doc['source'].value + ' <=> ' + doc['destination'].value + ' : ' + doc['service'].value + ' : ' + doc['protocol'].value";
	
	/**
	 * Initiator endpoints when destination is the initiator, using connection as the unique key.
	 */
	protected static final String CONV_TERM_DST_INI = "doc['destination'].value + ' <=> ' + doc['source'].value + ' : ' + doc['service'].value + ' : ' + doc['protocol'].value";

	/**
	 * Using the concatenation of exporter and interface as the unique key.
	 */
	protected static final String ALL_INTERFACES_TERM = "doc['exporter'].value + '-' + doc['interface'].value";
	
	/**
	 * Netflow index exporter field.
	 */
	protected static final String EXPORTER = IndexFields.EXPORTER.getFieldName();
	
	/**
	 * Netflow index interface field.
	 */
	protected static final String INTERFACE = IndexFields.INTERFACE.getFieldName();
	
	/**
	 * Pattern field.
	 */
	protected static final String PATTERN = IndexFields.PATTERN.getFieldName();
	
	/**
	 * Netflow index subnet field.
	 */
	protected static final String SUBNET = IndexFields.SUBNET.getFieldName();

	/**
	 * Netflow index set field.
	 */
	protected static final String SET = IndexFields.SET.getFieldName();
	
	/**
	 * Netflow index user id field.
	 */
	protected static final String USER_ID = IndexFields.USER_ID.getFieldName();

	/**
	 * Netflow index tag field.
	 */
	protected static final String INDEX_TAG = IndexFields.INDEX_TAG.getFieldName();

	/**
	 * Netflow index tenant id field.
	 */
	protected static final String TENANT_ID = IndexFields.TENANT_ID.getFieldName();

 	/**
 	 * Netflow index grain field.
 	 */
 	protected static final String GRAIN = IndexFields.GRAIN.getFieldName();

 	/**
 	 * Netflow index source is initiator field.
 	 */
 	protected static final String IS_SOURCE_INITIATOR = IndexFields.IS_SOURCE_INITIATOR.getFieldName();

	// Rest Request containing query's parameters.
	RestRequest request;

	/**
	 * Stays zero unless the extended-time-frame constructor computes it, so getStartTime and
	 * getEndTime leave the window unchanged in that case.
	 */
	protected int sampleInterval;

	protected boolean timeFrameExtended = false;

	// The total number of buckets for the date range.
	private final static int NUM_OF_BUCKETS = 100;
	
	// The time field.
	protected final static String DATE_FIELD = IndexFields.TIME.getFieldName();

	/**
	 * Constructs a new query builder for the specified RestRequest.
	 * 
	 * @param request The RestRequest instance.
	 */
	public Builder8x(RestRequest request) {
		this.request = request;
	}

	/**
	 * Constructs a new query builder for the specified RestRequest, with extended time frame.
	 * 
	 * @param request The RestRequest instance.
	 * @param minSampleInterval The minimal sampling interval in seconds.
	 */
	public Builder8x(RestRequest request, int minSampleInterval) {
		this.request = request;
		timeFrameExtended = true;
		// Determine a sampling interval. The algorithm dictates to have 100 buckets to show,
		// so calculate that here.
		sampleInterval = getTimeInterval(request.getFromTime(), request.getToTime(), minSampleInterval);
	}

	/**
	 * Calculates the sampling interval that splits the time window into NUM_OF_BUCKETS buckets,
	 * but not below the minimal sample interval.
	 * 
	 * @param from The start of the time window.
	 * @param to The end of the time window.
	 * @param minSampleInterval The minimal sample interval.
	 * 
	 * @return The sampling interval in seconds.
	 */
	private int getTimeInterval(String from, String to, int minSampleInterval) {
		long durationInSeconds = ElasticTimeUtil.getDurationInSeconds(from, to);
		// Integer division truncates, so a window shorter than 100 seconds yields 0 here. For
		// example, a one-day window of 86400 seconds gives an 864-second interval.
		int interval = (int) (durationInSeconds / NUM_OF_BUCKETS);
		// A minimum of 900 would raise that 864 to 900, so the buckets are never finer than the
		// caller allows.
		interval = (interval < minSampleInterval ? minSampleInterval : interval);
		return interval;		
	}	
	
	/**
	 * Gets the range query based on the current time window.
	 * 
	 * @return The range query based on the current time window.
	 */
	public RangeQuery getRangeQuery() {
		String fromTime = getStartTime();
		String toTime = getEndTime();
		// Both bounds are inclusive. The second format call replaces the first, so the bounds are
		// read with the literal pattern given last, which has no fractional seconds or zone. The
		// strings from ElasticTimeUtil.formatter must match that pattern.
		return RangeQuery.of(builder -> 
        	builder
        	  .field(DATE_FIELD)
              .gte(JsonData.of(fromTime))
              .lte(JsonData.of(toTime))
              .format(toTime)
              .format("yyyy-MM-dd'T'HH:mm:ss")
        );
	}
	
	/**
	 * Gets the start of the time window.
	 * 
	 * @return The start of the time window.
	 */
	protected String getStartTime() {
		if (timeFrameExtended) {
			LocalDateTime start = LocalDateTime.parse(request.getFromTime(), ElasticTimeUtil.formatter);
			LocalDateTime startExtended = start.minusSeconds(sampleInterval);
			return startExtended.format(ElasticTimeUtil.formatter);		
		} else {
			// Unlike Builder, this branch parses the string and formats it again, so a badly
			// formed time fails here with a DateTimeParseException rather than in the search. The
			// output is normalized to ElasticTimeUtil.formatter.
			LocalDateTime time = LocalDateTime.parse(request.getFromTime(), ElasticTimeUtil.formatter);
			return time.format(ElasticTimeUtil.formatter);
		}
	}

	/**
	 * Gets the end of the time window.
	 * 
	 * @return The end of the time window.
	 */
	protected String getEndTime() {
		if (timeFrameExtended) {
			// Pushes the end out by one sample interval so the last bucket is complete; this
			// mirrors the shift applied to the start.
			LocalDateTime end = LocalDateTime.parse(request.getToTime(), ElasticTimeUtil.formatter);
			LocalDateTime endExtended = end.plusSeconds(sampleInterval);
			return endExtended.format(ElasticTimeUtil.formatter);			
		} else {
			LocalDateTime time = LocalDateTime.parse(request.getToTime(), ElasticTimeUtil.formatter);
			return time.format(ElasticTimeUtil.formatter);
		}
	}
}
