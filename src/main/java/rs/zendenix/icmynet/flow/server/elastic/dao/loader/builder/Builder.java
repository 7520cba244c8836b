package rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder;

import java.time.LocalDateTime;

import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;

import rs.zendenix.icmynet.elastic.netflow.IndexFields;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * A base class for creating Netflow queries. It provides facilities such as
 * extending the range of User selected time interval and providing the
 * sampling interval.
 *
 */
public abstract class Builder {
	RestRequest request;

	/**
	 * Stays zero unless the extended-time-frame constructor computes it.
	 */
	protected int sampleInterval;

	protected boolean timeFrameExtended = false;

	// The total number of buckets for the date range.
	private final static int NUM_OF_BUCKETS = 100;

	// The time field.
	protected final static String DATE_FIELD = IndexFields.TIME.getFieldName();

	/**
	 * Constructs a new query builder for the specified {@link RestRequest}.
	 * 
	 * @param request The {@link RestRequest} instance.
	 */
	public Builder(RestRequest request) {
		this.request = request;
	}

	/**
	 * Constructs a new query builder for the specified {@link RestRequest}, with
	 * extended time frame.
	 * 
	 * @param request            The {@link RestRequest} instance.
	 * @param minSampleInterval  The minimal sampling interval in seconds.
	 */
	public Builder(RestRequest request, int minSampleInterval) {
		this.request = request;
		timeFrameExtended = true;
		// Determine a sampling interval. The algorithm dictates to have 100 buckets to
		// show, so calculate that here.
		sampleInterval = getTimeInterval(request.getFromTime(), request.getToTime(), minSampleInterval);
	}

	/**
	 * Calculates the sampling interval that splits the time window into
	 * {@link #NUM_OF_BUCKETS} buckets, but not below the minimal sample interval.
	 * 
	 * @param from              The start of the time window.
	 * @param to                The end of the time window.
	 * @param minSampleInterval The minimal sample interval.
	 * 
	 * @return The sampling interval in seconds.
	 */
	private int getTimeInterval(String from, String to, int minSampleInterval) {
		long durationInSeconds = ElasticTimeUtil.getDurationInSeconds(from, to);
		// Integer division truncates, so a window shorter than 100 seconds yields 0 before the
		// minimum is applied. For example, a one-hour window gives 3600 / 100 = 36 seconds.
		int interval = (int) (durationInSeconds / NUM_OF_BUCKETS);
		// The minimum wins for short windows: with a minimum of 60, the 36 seconds above becomes
		// 60.
		interval = (interval < minSampleInterval ? minSampleInterval : interval);
		return interval;
	}

	/**
	 * Gets the range query based on the current time window.
	 * 
	 * @return The range query based on the current time window.
	 */
	public RangeQueryBuilder getRangeQuery() {
		String fromTime = getStartTime();
		String toTime = getEndTime();
		// The strict optional-time format has to accept the strings built by
		// ElasticTimeUtil.formatter, or the range will not parse on the server side.
		return QueryBuilders.rangeQuery(DATE_FIELD).from(fromTime).to(toTime).format("strict_date_optional_time");
	}

	/**
	 * Gets the start of the time window.
	 * 
	 * @return The start of the time window.
	 */
	protected String getStartTime() {
		// Widening by one sample interval on each side lets the first and last buckets cover whole
		// intervals at the window edges. For example, 10:00 with a 60-second interval starts at
		// 09:59.
		if (timeFrameExtended) {
			LocalDateTime start = LocalDateTime.parse(request.getFromTime(), ElasticTimeUtil.formatter);
			LocalDateTime startExtended = start.minusSeconds(sampleInterval);
			return startExtended.format(ElasticTimeUtil.formatter);
		} else {
			// Without extension the request string passes through as is, without being parsed or
			// reformatted.
			return request.getFromTime();
		}
	}

	/**
	 * Gets the end of the time window.
	 * 
	 * @return The end of the time window.
	 */
	protected String getEndTime() {
		if (timeFrameExtended) {
			LocalDateTime end = LocalDateTime.parse(request.getToTime(), ElasticTimeUtil.formatter);
			LocalDateTime endExtended = end.plusSeconds(sampleInterval);
			return endExtended.format(ElasticTimeUtil.formatter);
		} else {
			return request.getToTime();
		}
	}
}
