/*
 * Loads overview figures from Elasticsearch for a single entity, the request's first id, using
 * only the first of the given field names. Each of the four methods follows the same path: get the
 * indices for the request's time window and fail with NoDataGenericException if there are none,
 * then build a query filtered by the index tag and attach metric or date-histogram aggregations.
 * The query runs through the shared 8.x client, and the aggregation results are mapped into a
 * Guava table or bucket objects labelled through DisplayNamesUtil. No state is kept between calls
 * apart from the static logger.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.SearchResponse;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.NetflowAggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.utils.DisplayNamesUtil;
import rs.zendenix.icmynet.manager.ElasticIndexUtils;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Every method here reads only fieldNames[0], so callers must pass at least one name, and the
 * table methods need as many headers as the cells they fill.
 */
public class OverviewOneFieldLoader8x extends OverviewLoader8x {

	private static Logger logger = LogManager.getLogger(OverviewOneFieldLoader8x.class);

	/**
	 * Sums fieldNames[0] over all matching documents in one request and returns a one-cell table:
	 * the row is the display name of the request's first id, the column is tableHeaders[0], and
	 * the value is the raw sum with no unit conversion.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			// An empty index list means the time window touches no stored data, so the method
			// fails before building any query.
			if(indices.isEmpty()) {
				throw new NoDataGenericException();
			}
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			AggregationBuilder8x totalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalAvgAgg.getName(), totalAvgAgg.getAggregation());
			SearchRequest searchRequestTotal = getSearchRequest(indices, totalSearchSourceBuilder);

			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			// The Void document type is enough because only the aggregation section of the
			// response is read.
			SearchResponse<Void> response = client.search(searchRequestTotal, Void.class);

			Map<String, Aggregate> aggregations =  response.aggregations();
			// A null aggregation map is reported as no data rather than as an error.
			if(aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Table<String, TableHeaders, Double> table = HashBasedTable.create();

		    double totalSum = aggregations.get(totalAvgAgg.getName()).sum().value();

			String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);

			table.put(keyAsString, tableHeaders[0], totalSum);

			return table;
		}catch(NoDataGenericException e) {
			throw e;
		}catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Volume Table data:", e);
			throw e;
		}

	}


	/**
	 * Returns a one-row table with the min, max and average of fieldNames[0] in columns
	 * tableHeaders[0], [1] and [2], so at least three headers are required. All three metrics come
	 * from a single search.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			if(indices.isEmpty()) {
				throw new NoDataGenericException();
			}

			// Length of the requested window. The average is derived by spreading the total sum
			// over this duration rather than by an AVG aggregation.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(),request.getToTime());

			MeasurementUnits dataType = request.getDataType();



			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			AggregationBuilder8x totalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalAvgAgg.getName(), totalAvgAgg.getAggregation());

			AggregationBuilder8x totalMaxAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			totalSearchSourceBuilder.aggregations(totalMaxAgg.getName(), totalMaxAgg.getAggregation());

            AggregationBuilder8x totalMinAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MIN);
        	totalSearchSourceBuilder.aggregations(totalMinAgg.getName(), totalMinAgg.getAggregation());

			SearchRequest searchRequestTotal = getSearchRequest(indices, totalSearchSourceBuilder);

			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			SearchResponse<Object> response = client.search(searchRequestTotal, Object.class);

			Map<String, Aggregate> aggregations =  response.aggregations();
			// Unlike getVolume, an empty aggregation map is also treated as no data.
			if(aggregations == null || aggregations.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Table<String, TableHeaders, Double> table = HashBasedTable.create();

		    double totalMax = aggregations.get(totalMaxAgg.getName()).max().value();
		    double totalMin = aggregations.get(totalMinAgg.getName()).min().value();
		    double totalSum = aggregations.get(totalAvgAgg.getName()).sum().value();


		    // Min and max are single values converted into the requested unit with
		    // getThroughputValue, while the sum is passed together with sample to
		    // getThroughputValuePerSec.
		    double totalMaxVal = ElasticIndexUtils.getThroughputValue(dataType, totalMax);
			double totalMinVal = ElasticIndexUtils.getThroughputValue(dataType, totalMin);
			double totalSumVal = totalSum;
			double totalAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalSumVal, sample);

			// The average is capped at the maximum. A computed average of 120 with a maximum of
			// 100 is stored as 100, while a lower average such as 80 is kept.
			totalAvgVal = totalAvgVal > totalMaxVal ? totalMaxVal : totalAvgVal;

			String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);

			table.put(keyAsString, tableHeaders[0], totalMinVal);
			table.put(keyAsString, tableHeaders[1], totalMaxVal);
			table.put(keyAsString, tableHeaders[2], totalAvgVal);
			return table;
		}catch(NoDataGenericException e) {
			throw e;
		}catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Total Throughput Table data:", e);
			throw e;
		}
	}

	/**
	 * Builds a single time series for the first id: a date histogram over the window with an AVG
	 * of fieldNames[0] in each bucket, each value converted into the requested unit. The returned
	 * list always holds exactly one series.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames, ElasticIndicesTag indexTag) throws Exception {
		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			if(indices.isEmpty()) {
				throw new NoDataGenericException();
			}

			List<AggregationBuilder8x> dateSubAggList = new ArrayList<>();

			// The smallest sample interval among the selected indices is handed to the builder
			// that creates the histogram.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));
			MeasurementUnits dataType = request.getDataType();

			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());


			// The sub-aggregation must exist before the histogram is built, since it is passed in
			// through dateSubAggList and later looked up by its name inside every bucket.
			AggregationBuilder8x maxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.AVG);
			dateSubAggList.add(maxAgg);

			AggregationBuilder8x dateHistogramAgg = builder.getDateHistogramAggregation(dateSubAggList);
			searchSourceBuilder.aggregations(dateHistogramAgg.getName(), dateHistogramAgg.getAggregation());

			SearchRequest searchRequest = getSearchRequest(indices, searchSourceBuilder);
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			SearchResponse<Object> response = client.search(searchRequest, Object.class);

			Map<String, Aggregate> aggregations =  response.aggregations();
			if(aggregations == null || aggregations.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			DateHistogramAggregate histogram = aggregations.get(dateHistogramAgg.getName()).dateHistogram();
		    List<DateHistogramBucket> buckets = histogram.buckets().array();
			List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
		    NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
			result.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
			result.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
			result.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
			// Each histogram bucket adds one point keyed by its formatted date string. If there
			// are no buckets, the series has no points but is still returned.
			for (DateHistogramBucket bucket : buckets) {
				double max = bucket.aggregations().get(maxAgg.getName()).avg().value();
				double value = ElasticIndexUtils.getThroughputValue(dataType, max);
				result.addToPositiveMap(bucket.keyAsString(), value);
			}
		    list.add(result);
			return list;
		}catch(NoDataGenericException e) {
			throw e;
		}catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Throughput Chart data:", e);
			throw e;
		}
	}

	/**
	 * Runs the same single SUM query as getVolume, but wraps the result in one
	 * NetflowExporterVolumeBucket carrying the name, description and overview colour instead of a
	 * table.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request,String[] fieldNames, ElasticIndicesTag indexTag) throws Exception {
		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			if(indices.isEmpty()) {
				throw new NoDataGenericException();
			}
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());
			AggregationBuilder8x totalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalAvgAgg.getName(), totalAvgAgg.getAggregation());
			SearchRequest searchRequestTotal = getSearchRequest(indices, totalSearchSourceBuilder);
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			SearchResponse<Void> response = client.search(searchRequestTotal, Void.class);
			Map<String, Aggregate> aggregations =  response.aggregations();
			if(aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			List<NetflowExporterVolumeBucket> result = new ArrayList<>();
		    NetflowExporterVolumeBucket bucket = new NetflowExporterVolumeBucket();
			double totalSum = aggregations.get(totalAvgAgg.getName()).sum().value();
		    bucket.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
		    bucket.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
		    bucket.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
		    // The cast drops the fractional part, so a sum of 1234.9 becomes 1234.
		    bucket.setPositiveValue((long)totalSum);
		    result.add(bucket);
			return result;
		}catch(NoDataGenericException e) {
			throw e;
		}catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Volume Table data:", e);
			throw e;
		}
	}
}
