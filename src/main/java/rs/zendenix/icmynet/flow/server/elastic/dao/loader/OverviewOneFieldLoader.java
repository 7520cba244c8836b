/*
 * Loads Overview figures for the one entity named by the request's first id, and only the first
 * entry of fieldNames is ever aggregated. Each method resolves index names for the request's time
 * window and builds a query through NetflowAggregationBuilder for the given index tag. It then
 * adds sum, max, min or date-histogram aggregations and runs the search on the shared Elastic
 * client. The aggregations become a one-row table or a one-element chart list labelled with the
 * entity's display name. An empty index list or a response without aggregations raises
 * NoDataGenericException, which is rethrown unlogged; any other failure is logged and rethrown.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.Min;
import org.elasticsearch.search.aggregations.metrics.ParsedMax;
import org.elasticsearch.search.aggregations.metrics.ParsedSum;
import org.elasticsearch.search.builder.SearchSourceBuilder;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.NetflowAggregationBuilder;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.utils.DisplayNamesUtil;
import rs.zendenix.icmynet.manager.ElasticIndexUtils;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

public class OverviewOneFieldLoader extends OverviewLoader {

	/**
	 * Shared by all instances and used only to log unexpected failures before they are rethrown.
	 */
	private static Logger logger = LogManager.getLogger(OverviewOneFieldLoader.class);

	/**
	 * Searches Elastic for Volume data for Overview window.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames,
			TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		// NoDataGenericException passes through without logging while other exceptions are logged;
		// its catch has to stay ahead of the general one, as Java rejects a subclass catch placed
		// after its superclass.
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());

			// With no index covering the window there is nothing to search, so the method fails
			// with no data before contacting Elastic.
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			// The aggregation built here is a SUM over fieldNames[0]; its name is used later to
			// read the result back.
			AggregationBuilder totalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(totalAvgAgg);

			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);

			// The client comes from the shared ElasticConnectionProvider instance, and this search
			// call blocks until Elastic answers.
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequestTotal, RequestOptions.DEFAULT);

			Aggregations aggregations = response.getAggregations();

			// A null aggregation section is reported as missing data rather than as a failure.
			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Table<String, TableHeaders, Double> table = HashBasedTable.create();

			ParsedSum totalSum = aggregations.get(totalAvgAgg.getName());

			double totalSumVal = totalSum.value();

			// The single row is keyed by the display name of the request's first id, so the table
			// has exactly one row and one column, tableHeaders[0].
			String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);

			table.put(keyAsString, tableHeaders[0], totalSumVal);

			return table;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Volume Table data:", e);
			throw e;
		}
	}

	/**
	 * Searches Elastic for Throughput data for Overview window.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames,
			TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());

			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			// Duration of the whole requested window in seconds, used below to turn the total sum
			// into a per-second rate.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());

			MeasurementUnits dataType = request.getDataType();

			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			// Sum, max and min of the same field are added to one search, so a single round trip
			// returns all three figures.
			AggregationBuilder totalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(totalAvgAgg);

			AggregationBuilder totalMaxAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			totalSearchSourceBuilder.aggregation(totalMaxAgg);

			AggregationBuilder totalMinAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MIN);
			totalSearchSourceBuilder.aggregation(totalMinAgg);

			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);

			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequestTotal, RequestOptions.DEFAULT);

			Aggregations aggregations = response.getAggregations();

			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Table<String, TableHeaders, Double> table = HashBasedTable.create();

			// Results are read back by the names of the builders that created them, so each lookup
			// matches its own aggregation.
			Max totalMax = aggregations.get(totalMaxAgg.getName());
			Min totalMin = aggregations.get(totalMinAgg.getName());
			ParsedSum totalSum = aggregations.get(totalAvgAgg.getName());

			// Max and min are converted to the requested unit per sample, but the sum is converted
			// per second over the whole period. Without matching documents they are infinite and
			// count as 0.
			double totalMaxVal = ElasticIndexUtils.getThroughputValue(dataType, Double.isInfinite(totalMax.value()) ? 0 : totalMax.value());
			double totalMinVal = ElasticIndexUtils.getThroughputValue(dataType, Double.isInfinite(totalMin.value()) ? 0 : totalMin.value());

			double totalSumVal = totalSum.value();

			// The result is compared with the converted maximum below, so the stored average never
			// exceeds it: an average of 12 against a maximum of 10 is stored as 10, while 8
			// against 10 stays 8.
			double totalAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalSumVal, sample);

			// Adapt in case that sum to divide with != duration in terms of real data
			totalAvgVal = totalAvgVal > totalMaxVal ? totalMaxVal : totalAvgVal;

			String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);

			// Columns are filled by position as min, max and average, so tableHeaders needs at
			// least three entries in that order.
			table.put(keyAsString, tableHeaders[0], totalMinVal);
			table.put(keyAsString, tableHeaders[1], totalMaxVal);
			table.put(keyAsString, tableHeaders[2], totalAvgVal);

			return table;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Total Throughput Table data:", e);
			throw e;
		}
	}

	/**
	 * Searches Elastic for Throughput data for Overview CHART.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames,
			ElasticIndicesTag indexTag) throws Exception {
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());

			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			// The smallest sample interval among the chosen indices is passed to the builder along
			// with the request, unlike the table methods, which pass the request alone.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices);

			MeasurementUnits dataType = request.getDataType();

			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			DateHistogramAggregationBuilder dateHistogramAgg = builder.getDateHistogramAggregation();
			searchSourceBuilder.aggregation(dateHistogramAgg);

			// The max is a sub-aggregation of the histogram, so each time bucket carries its own
			// peak value instead of one figure for the whole window.
			AggregationBuilder maxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			dateHistogramAgg.subAggregation(maxAgg);

			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);

			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequest, RequestOptions.DEFAULT);

			Aggregations aggregations = response.getAggregations();

			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Histogram histogram = aggregations.get(dateHistogramAgg.getName());

			List<? extends Histogram.Bucket> buckets = histogram.getBuckets();

			List<NetflowExporterDateHistogramBucket> list = new ArrayList<NetflowExporterDateHistogramBucket>();

			// All buckets feed one series, so the returned list holds exactly one element, named
			// and described from the request's first id.
			NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
			result.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
			result.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
			result.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());

			// Each histogram bucket becomes one point keyed by its formatted date key, with its
			// max converted to the requested unit by getThroughputValue; an empty bucket list
			// still returns the series, just without points.
			for (Histogram.Bucket bucket : buckets) {
				ParsedMax max = bucket.getAggregations().get(maxAgg.getName());

				double value = ElasticIndexUtils.getThroughputValue(dataType, max.value());
				result.addToPositiveMap(bucket.getKeyAsString(),
						value);
			}

			list.add(result);

			return list;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Throughput Chart data:", e);
			throw e;
		}
	}

	/**
	 * Searches Elastic for Volume data for Overview CHART.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames,
			ElasticIndicesTag indexTag) throws Exception {
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());

			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			// Same single SUM query as getVolume; only the shape of the result differs.
			AggregationBuilder totalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(totalAvgAgg);

			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);

			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequestTotal, RequestOptions.DEFAULT);

			Aggregations aggregations = response.getAggregations();

			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			// The result is a list with one bucket holding the window total, named, described and
			// coloured the same way as the throughput chart's series.
			List<NetflowExporterVolumeBucket> result = new ArrayList<>();

			NetflowExporterVolumeBucket bucket = new NetflowExporterVolumeBucket();

			ParsedSum totalSum = aggregations.get(totalAvgAgg.getName());

			double totalSumVal = totalSum.value();

			bucket.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
			bucket.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
			bucket.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
			// The cast to long drops any fraction, so a sum of 1234.9 is stored as 1234.
			bucket.setPositiveValue((long) totalSumVal);

			result.add(bucket);

			return result;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Overview Volume Chart data:", e);
			throw e;
		}

	}

}
