/*
 * Reads overview figures for one entity from Elasticsearch, using two numeric fields:
 * fieldNames[0] feeds the out or positive side and fieldNames[1] feeds the in or negative side.
 * All four methods follow the same path. They resolve indices for the request's time range with
 * getIndex, build a query filtered by the index tag through NetflowAggregationBuilder, and attach
 * named aggregations. They then search through the shared client from ElasticConnectionProvider
 * and read each aggregation back by its builder's name. An empty index list or a response without
 * aggregations becomes NoDataGenericException, and every result is keyed or labelled by the
 * display name of request.getFirstId().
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

/**
 * Each method needs fieldNames to hold at least two entries; otherwise the array access throws,
 * and the generic catch logs and rethrows it.
 */
public class OverviewTwoFieldsLoader extends OverviewLoader {
	private static Logger logger = LogManager.getLogger(OverviewTwoFieldsLoader.class);

	/**
	 * Returns a one-row table: the row is the entity's display name, and tableHeaders[0] and
	 * tableHeaders[1] hold the raw sums of the two fields over the whole range.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());

			// No index covers the requested range, so the method fails before any search is sent.
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			// The two sums are top-level aggregations, not nested in a histogram, so each yields a
			// single value for the whole range.
			AggregationBuilder outSumAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(outSumAgg);
			AggregationBuilder inSumAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(inSumAgg);

			// add indices
			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequestTotal, RequestOptions.DEFAULT);

			// handle response
			Aggregations aggregations = response.getAggregations();

			// Aggregations can be absent from a response, and the getName lookups below would then
			// fail, so the method reports no data instead.
			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Table<String, TableHeaders, Double> table = HashBasedTable.create();

			String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);
			// Each result is looked up by the name its builder was given, which is why the builder
			// references are kept until the response is read.
			ParsedSum outSum = aggregations.get(outSumAgg.getName());
			ParsedSum inSum = aggregations.get(inSumAgg.getName());
			// Both puts share one row key, so the table ends up with one row and two columns;
			// tableHeaders must have at least two entries.
			table.put(keyAsString, tableHeaders[0], outSum.value());
			table.put(keyAsString, tableHeaders[1], inSum.value());

			return table;
		} catch (NoDataGenericException e) {
			// Caught ahead of the generic handler so the expected no-data case reaches the caller
			// without an error log entry.
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic In/Out Volume Table data:", e);
			throw e;
		}
	}

	/**
	 * Builds a one-row table of min, max and average for each field, with values converted by
	 * getThroughputValue to the unit in request.getDataType(); tableHeaders needs six entries in
	 * the order out min, max, avg, then in min, max, avg.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception {
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			// The range length in seconds is the divisor side of the per-second average computed
			// below.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());
			MeasurementUnits dataType = request.getDataType();

			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			// total throughput 
			AggregationBuilder outAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(outAvgAgg);
			AggregationBuilder outMaxAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			totalSearchSourceBuilder.aggregation(outMaxAgg);
			AggregationBuilder outMinAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.MIN);
			totalSearchSourceBuilder.aggregation(outMinAgg);
			AggregationBuilder inAvgAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(inAvgAgg);
			AggregationBuilder inMaxAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.MAX);
			totalSearchSourceBuilder.aggregation(inMaxAgg);
			AggregationBuilder inMinAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.MIN);
			totalSearchSourceBuilder.aggregation(inMinAgg);

			// add indices
			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequestTotal, RequestOptions.DEFAULT);

			// handle response
			Aggregations aggregations = response.getAggregations();

			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Table<String, TableHeaders, Double> table = HashBasedTable.create();
			Max outMax = aggregations.get(outMaxAgg.getName());
			Min outMin = aggregations.get(outMinAgg.getName());
			ParsedSum outSum = aggregations.get(outAvgAgg.getName());
			Max inMax = aggregations.get(inMaxAgg.getName());
			Min inMin = aggregations.get(inMinAgg.getName());
			ParsedSum inSum = aggregations.get(inAvgAgg.getName());
			// In Elasticsearch, max over no matching documents reports negative infinity and min
			// reports positive infinity, so both are replaced with 0 before unit conversion.
			double outMaxVal = ElasticIndexUtils.getThroughputValue(dataType, Double.isInfinite(outMax.value()) ? 0 : outMax.value());
			double outMinVal = ElasticIndexUtils.getThroughputValue(dataType, Double.isInfinite(outMin.value()) ? 0 : outMin.value());
			double outSumVal = outSum.value();
			// The average is derived from the total sum and the range length rather than requested
			// from Elasticsearch as an avg aggregation.
			double outAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, outSumVal, sample);
			// this is done to prevent miscalculation in situations when sum/sample is larger than max
			outAvgVal = (outAvgVal > outMaxVal ? outMaxVal : outAvgVal);

			// Same infinity guard and conversion as the out side, applied to fieldNames[1].
			double inMaxVal = ElasticIndexUtils.getThroughputValue(dataType, Double.isInfinite(inMax.value()) ? 0 : inMax.value());
			double inMinVal = ElasticIndexUtils.getThroughputValue(dataType, Double.isInfinite(inMin.value()) ? 0 : inMin.value());
			double inSumVal = inSum.value();
			double inAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, inSumVal, sample);
			// this is done to prevent miscalculation in situations when sum/sample is larger than max
			inAvgVal = (inAvgVal > inMaxVal ? inMaxVal : inAvgVal);

			String keyAsString = DisplayNamesUtil.getDisplayName(request.getFirstId(), request);
			// The column order here fixes the meaning of tableHeaders[0] through tableHeaders[5];
			// reordering the puts silently mislabels the values.
			table.put(keyAsString, tableHeaders[0], outMinVal);
			table.put(keyAsString, tableHeaders[1], outMaxVal);
			table.put(keyAsString, tableHeaders[2], outAvgVal);
			table.put(keyAsString, tableHeaders[3], inMinVal);
			table.put(keyAsString, tableHeaders[4], inMaxVal);
			table.put(keyAsString, tableHeaders[5], inAvgVal);

			return table;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic In/Out Total Throughput Table data:", e);
			throw e;
		}
	}

	/**
	 * Returns a list with exactly one series: a date histogram where each bucket carries the
	 * converted max of fieldNames[0] in the positive map and the converted max of fieldNames[1] in
	 * the negative map, both keyed by the bucket's key string.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames, ElasticIndicesTag indexTag) throws Exception {
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			// The smallest sample interval among the chosen indices is passed to the builder,
			// which uses it together with the request when producing the date histogram.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices);
			MeasurementUnits dataType = request.getDataType();

			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			// The histogram is a top-level aggregation, and the two max aggregations are attached
			// beneath it, so they are computed once per time bucket rather than over the whole
			// range.
			DateHistogramAggregationBuilder dateHistogramAgg = builder.getDateHistogramAggregation();
			searchSourceBuilder.aggregation(dateHistogramAgg);

			AggregationBuilder maxOutAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			dateHistogramAgg.subAggregation(maxOutAgg);

			AggregationBuilder maxInAgg = builder.getNumericAggregation(fieldNames[1], AggregationType.MAX);
			dateHistogramAgg.subAggregation(maxInAgg);

			// add indices
			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);

			// sending search request
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequest, RequestOptions.DEFAULT);

			// handle response
			Aggregations aggregations = response.getAggregations();

			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			// Sub-aggregation results live inside each bucket, not in the top-level aggregations,
			// so they are read per bucket in the loop.
			Histogram histogram = aggregations.get(dateHistogramAgg.getName());
			List<? extends Histogram.Bucket> buckets = histogram.getBuckets();
			List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
			// A single series object collects every bucket; its name, description and colours come
			// from the first id in the request and the shared Colors instance.
			NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();

			result.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
			result.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
			result.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
			result.setNegativeColor(Colors.getInstance().getOverviewNegativeColor());

			for (Histogram.Bucket bucket : buckets) {
				// we need to use this strange way to receive data from sub agregations
				ParsedMax maxOut = bucket.getAggregations().get(maxOutAgg.getName());
				// Each per-bucket max is converted to the requested unit with getThroughputValue,
				// the same conversion getThroughput applies to its max and min.
				double valueOut = ElasticIndexUtils.getThroughputValue(dataType, maxOut.value());
				result.addToPositiveMap(bucket.getKeyAsString(), valueOut);

				ParsedMax maxIn = bucket.getAggregations().get(maxInAgg.getName());
				double valueIn = ElasticIndexUtils.getThroughputValue(dataType, maxIn.value());
				// Both maps use the same bucket key, so positive and negative points line up on
				// the same timestamps.
				result.addToNegativeMap(bucket.getKeyAsString(), valueIn);
			}

			// Only one entity is charted, so the list always has one element when no exception is
			// thrown.
			list.add(result);

			return list;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic In/Out Throughput Chart data:", e);
			throw e;
		}
	}

	/**
	 * Returns a one-element list holding the total of each field over the range, as positive and
	 * negative values of a single volume bucket labelled like the throughput chart.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames, ElasticIndicesTag indexTag) throws Exception {
		try {
			String[] indices = getIndex(request.getFromTime(), request.getToTime());
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}

			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTag.getTagName());

			// Despite the Avg in the names, both aggregations here are SUMs over the whole range,
			// identical in shape to those in getVolume.
			AggregationBuilder outTotalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(outTotalAvgAgg);

			AggregationBuilder inTotalAvgAgg = totalBuilder.getNumericAggregation(fieldNames[1], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(inTotalAvgAgg);

			// add indices
			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);

			// sending search request
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			SearchResponse response = client.search(searchRequestTotal, RequestOptions.DEFAULT);

			// handle response
			Aggregations aggregations = response.getAggregations();

			if (aggregations == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			// The list exists only to match the return type; one bucket is built and added.
			List<NetflowExporterVolumeBucket> result = new ArrayList<>();
			NetflowExporterVolumeBucket bucket = new NetflowExporterVolumeBucket();
			ParsedSum outTotalSum = aggregations.get(outTotalAvgAgg.getName());
			ParsedSum inTotalSum = aggregations.get(inTotalAvgAgg.getName());
			double outTotalSumVal = outTotalSum.value();
			double inTotalSumVal = inTotalSum.value();

			bucket.setName(DisplayNamesUtil.getDisplayName(request.getFirstId(), request));
			bucket.setDescription(DisplayNamesUtil.getDescription(request.getFirstId(), request));
			bucket.setPositiveColor(Colors.getInstance().getOverviewPositiveColor());
			bucket.setNegativeColor(Colors.getInstance().getOverviewNegativeColor());
			// The cast to long truncates toward zero, so a sum of 1234.9 is stored as 1234;
			// fractional parts of the sums are dropped.
			bucket.setPositiveValue((long) outTotalSumVal);
			bucket.setNegativeValue((long) inTotalSumVal);
			result.add(bucket);

			return result;
		} catch (NoDataGenericException e) {
			// Rethrown unchanged so callers can tell an empty period from a failed query; only
			// other exceptions are logged.
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic In/Out Volume Chart data:", e);
			throw e;
		}
	}
}
