/*
 * Builds top-N per-key tables and chart series of summed and maximum values from Elasticsearch,
 * each with an extra "others" entry for whatever the top keys do not cover. Each method resolves
 * indices for the request's time range and builds a terms search on indexTag, split by the
 * selected field or fields with a sum or max sub-aggregation. It also builds a totals search on
 * indexTotalTag over totalFieldNames[0] alone, sends both in one multi-search and reads the two
 * answers by position. The others value is the total minus what the top keys add up to. The
 * throughput methods convert values with ElasticIndexUtils according to the request's data type.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch._types.aggregations.LongTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.StringTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.TermsBucketBase;
import co.elastic.clients.elasticsearch.core.MsearchRequest;
import co.elastic.clients.elasticsearch.core.MsearchResponse;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.msearch.MultiSearchResponseItem;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableDefaultRows;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.NetflowAggregationBuilder8x;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.utils.ColorsUtil;
import rs.zendenix.icmynet.flow.server.elastic.utils.DisplayNamesUtil;
import rs.zendenix.icmynet.manager.ElasticIndexUtils;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Relies on the Loader8x base for getIndices, prepareSearchRequest, checkForErrors and the static
 * sortTableResults.
 */
public class OneFieldLoader8x extends Loader8x {
	
	private static Logger logger = LogManager.getLogger(OneFieldLoader8x.class);
	
	/**
	 * Fills tableHeaders[0] with each top key's sum, keyed by display name, and adds OTHERS (total
	 * minus the top sums) and TOTAL rows. order is not read here, because the top keys are always
	 * ranked by their sum. Example: total 1000 with keys summing to 600 and 300 gives OTHERS 100
	 * and TOTAL 1000.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String fieldNames[], String totalFieldNames[], int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {
		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			
			// With no index for the period nothing is queried; the method fails at once with
			// NoDataGenericException.
			if (indices.size() == 0) {
				throw new NoDataGenericException();
			}
			
			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
			AggregationBuilder8x sumAggName = null;
			
			// Exactly two names select the two-field overload; any other length reads only
			// fieldNames[0], so an empty array throws ArrayIndexOutOfBoundsException, which is
			// logged and rethrown below.
			if (fieldNames.length == 2) {
				sumAggName = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
			} else {
				sumAggName = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			}
			
			termsSubAggList.add(sumAggName);
			
			// The sum is both the value read per bucket and the ranking criterion; termsAgg's name
			// is needed later to find the bucket list in the response.
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, sumAggName.getName());
			
			SearchRequest searchRequest = this.prepareSearchRequest(indices, searchSourceBuilder);
			
			// A separate builder is needed so the totals search has its own query on indexTotalTag
			// and a single unsplit sum rather than the terms aggregation.
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchRequestBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			
			AggregationBuilder8x totalSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
			
			totalSearchRequestBuilder.aggregations(totalSumAgg.getName(), totalSumAgg.getAggregation());
			
			SearchRequest totalSearchRequest = this.prepareSearchRequest(indices, totalSearchRequestBuilder);
			
			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();
			
			// The per-key search is added first and the totals search second; the response list
			// keeps this order, which is why index 0 and index 1 are read below.
			MsearchRequest.Builder msearchBuilder = new MsearchRequest.Builder()
					.searches(_1 -> _1.header(_2 -> _2.index(indices))
							.body(_2 -> _2.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(_1 -> _1.header(_2 -> _2.index(indices))
							.body(_2 -> _2.query(totalSearchRequest.query())
									.aggregations(totalSearchRequest.aggregations())));
			
			MsearchResponse<Object> resp = client8x.msearch(msearchBuilder.build(), Object.class);
			
			HashMap<String, String> keys = new HashMap<>();
			
			double topNTotal = 0;
			
			List<MultiSearchResponseItem<Object>> results = resp.responses();
			
			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);
			
			// Both items go through checkForErrors before result() is read from either one.
			this.checkForErrors(firstResponse, secondResponse);
			
			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();
			
			// A totals search without aggregations means the period holds no data, so
			// NoDataGenericException is thrown rather than building a table without a TOTAL row.
			if (aggregationsTotal == null || aggregationsTotal.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			
			Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
			
			Aggregate agg = aggregations.get(termsAgg.getName());
			// A keyword field yields string terms and a numeric field yields long terms; both
			// kinds are turned into string keys in the loop.
			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array() : agg.lterms().buckets().array();
			
			for (TermsBucketBase bucket : buckets) {
				String key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue() : String.valueOf(((LongTermsBucket) bucket).key());
				String keyAsString = DisplayNamesUtil.getDisplayName(key, request);
				// keys maps each display name back to the raw key in upper case and is handed to
				// the request once all buckets are read.
				keys.put(keyAsString, key.toUpperCase());
				double value = bucket.aggregations().get(sumAggName.getName()).sum().value();
				resultTable.put(keyAsString, tableHeaders[0], value);
				topNTotal += value;
			}
			
			request.setKeys(keys);
			double total = aggregationsTotal.get(totalSumAgg.getName()).sum().value();
			// OTHERS is computed from unrounded doubles, so it is exactly total minus the sum of
			// the rows above.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], total - topNTotal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], total);
			
			return resultTable;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Total Table data:", e);
			throw e;
		}
	}
	
	/**
	 * Puts each top key's per-second average under tableHeaders[0] and its maximum under
	 * tableHeaders[1]. OTHERS holds the total average minus the top averages, with NaN as its
	 * maximum, and TOTAL holds both total values. The average is derived from a sum over the whole
	 * period and is never allowed to exceed the maximum.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String fieldNames[], String totalFieldNames[], int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {
		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			
			if (indices.isEmpty()) {
				throw new NoDataGenericException();
			}
			
			MeasurementUnits dataType = request.getDataType();
			// sample is the requested period in seconds and turns summed values into per-second
			// rates.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());
			
			// The smallest sample interval among the chosen indices is passed to both builders, so
			// both searches are built with the same setting.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));
			
			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			List<AggregationBuilder8x> termSubAggList = new ArrayList<>();
			
			AggregationBuilder8x avgAgg = null;
			AggregationBuilder8x maxAgg = null;
			
			if (fieldNames.length == 2) {
				// avgAgg is a SUM aggregation; the average is derived from it after the response
				// arrives, using the period length.
				avgAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
				maxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
			} else {
				avgAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
				maxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			}
			
			termSubAggList.add(avgAgg);
			termSubAggList.add(maxAgg);
			
			String orderName;
			
			// order 1 ranks top keys by maximum; any other value ranks them by the sum.
			switch (order) {
				case 1:
					orderName = maxAgg.getName();
					break;
				default:
					orderName = avgAgg.getName();
			}
			
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termSubAggList, orderName);
			
			SearchRequest searchRequest = this.prepareSearchRequest(indices, searchSourceBuilder);
			
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			
			AggregationBuilder8x totalAvgAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalAvgAgg.getName(), totalAvgAgg.getAggregation());
			
			AggregationBuilder8x totalMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
			totalSearchSourceBuilder.aggregations(totalMaxAgg.getName(), totalMaxAgg.getAggregation());
			
			SearchRequest totalSearchRequest = this.prepareSearchRequest(indices, totalSearchSourceBuilder);
			
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			
			MsearchRequest.Builder multiRequest = new MsearchRequest.Builder()
					.searches(_1 -> _1.header(h -> h.index(indices))
							.body(b -> b.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(_1 -> _1.header(h -> h.index(indices))
							.body(b -> b.query(totalSearchRequest.query())
									.aggregations(totalSearchRequest.aggregations())));
			
			MsearchResponse<Object> response = client.msearch(multiRequest.build(), Object.class);
			List<MultiSearchResponseItem<Object>> results = response.responses();
			
			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);
			
			this.checkForErrors(firstResponse, secondResponse);
			
			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();
			
			// Only a null map is rejected here; an empty one passes this check.
			if (aggregationsTotal == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			
			double topNAvg = 0;
			
			boolean hasChosenLowerAvg = false;
			
			Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
			HashMap<String, String> keys = new HashMap<>();
			
			Aggregate agg = aggregations.get(termsAgg.getName());
			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array() : agg.lterms().buckets().array();
			
			for (TermsBucketBase bucket : buckets) {
				String key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue() : String.valueOf(((LongTermsBucket) bucket).key());
				String keyAsString = DisplayNamesUtil.getDisplayName(key, request);
				keys.put(keyAsString, key.toUpperCase());
				
				double valueMax = bucket.aggregations().get(maxAgg.getName()).max().value();
				Double maxPerSec = ElasticIndexUtils.getThroughputValue(dataType, valueMax);
				
				double valueAvg = bucket.aggregations().get(avgAgg.getName()).sum().value();
				Double avgPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, valueAvg, sample);
				
				// Caps the average at the maximum; for example an average of 12 with a maximum of
				// 10 is stored as 10.
				avgPerSec = avgPerSec > maxPerSec ? maxPerSec : avgPerSec;
				
				// == compares the two Double references; after the ternary avgPerSec is the
				// maxPerSec object when the cap replaced it, so the flag marks a capped row. It is
				// only needed for order 0, since capping cannot change a ranking by maximum.
				if (avgPerSec == maxPerSec && order == 0) {
					hasChosenLowerAvg = true;
				}
				
				topNAvg += avgPerSec;
				
				resultTable.put(keyAsString, tableHeaders[0], avgPerSec);
				resultTable.put(keyAsString, tableHeaders[1], maxPerSec);
			}
			
			request.setKeys(keys);
			
			// an average capped at the maximum may break the order returned by Elastic
			if (hasChosenLowerAvg) {
				// sortTableResults returns a new table, so the OTHERS and TOTAL rows below go into
				// the re-sorted table.
				resultTable = Loader8x.sortTableResults(resultTable, tableHeaders, order);
			}
			
			double totalMax = aggregationsTotal.get(totalMaxAgg.getName()).max().value();
			
			double totalMaxVal = ElasticIndexUtils.getThroughputValue(dataType, totalMax);
			
			double totalSum = aggregationsTotal.get(totalAvgAgg.getName()).sum().value();
			
			double totalAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalSum, sample);
			
			// Applies the same cap to the totals, so TOTAL's average never shows above TOTAL's
			// maximum.
			totalAvgVal = totalAvgVal > totalMaxVal ? totalMaxVal : totalAvgVal;
			
			// Uses capped values on both sides; for example a total average of 50 with top rows of
			// 20 and 15 gives OTHERS 15.
			double othersValue = totalAvgVal - topNAvg;
			
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], othersValue);
			// Maxima cannot be subtracted the way averages can, so OTHERS has no maximum and gets
			// NaN.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], Double.NaN);
			
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], totalAvgVal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], totalMaxVal);
			
			return resultTable;
			
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Total Table data:", e);
			throw e;
		}
	}
	
	/**
	 * Returns one time series per top key holding its per-interval maximum converted to
	 * throughput, followed by an OTHERS series. For each interval of the totals search, OTHERS is
	 * the total maximum minus what the top keys reached at the same timestamp.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String fieldNames[], String totalFieldNames[], int order, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {
		
		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			
			if (indices.isEmpty()) {
				throw new NoDataGenericException();
			}
			
			MeasurementUnits dataType = request.getDataType();
			
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));
			
			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
			List<AggregationBuilder8x> dateSubAggList = new ArrayList<>();
			
			AggregationBuilder8x maxAgg = null;
			
			if (fieldNames.length == 2) {
				// maxAgg goes inside the date histogram, giving each key its maximum per interval
				// rather than over the whole period.
				maxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
			} else {
				maxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			}
			
			dateSubAggList.add(maxAgg);
			
			AggregationBuilder8x orderMaxAgg = null;
			AggregationBuilder8x avgOrderAgg = null;
			String orderName = null;
			
			// The ranking aggregation sits at terms level over the whole period: a max for order
			// 1, otherwise a sum. Only one of the two is created, so the other variable stays
			// null.
			if (fieldNames.length == 2) {
				switch (order) {
					case 1:
						orderMaxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
						termsSubAggList.add(orderMaxAgg);
						orderName = orderMaxAgg.getName();
						break;
					default:
						avgOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
						termsSubAggList.add(avgOrderAgg);
						orderName = avgOrderAgg.getName();
						break;
				}
			} else {
				switch (order) {
					case 1:
						orderMaxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
						termsSubAggList.add(orderMaxAgg);
						orderName = orderMaxAgg.getName();
						break;
					default:
						avgOrderAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
						termsSubAggList.add(avgOrderAgg);
						orderName = avgOrderAgg.getName();
						break;
				}
			}
			
			AggregationBuilder8x dateHistogramAgg = builder.getDateHistogramAggregation(dateSubAggList);
			
			// The histogram is a sub-aggregation of the terms aggregation, so each top key gets
			// its own timeline.
			termsSubAggList.add(dateHistogramAgg);
			
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);
			
			SearchRequest searchRequest = this.prepareSearchRequest(indices, searchSourceBuilder);
			
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			
			// A fresh list keeps the per-key maxAgg out of the totals histogram, which holds only
			// totalMaxAgg.
			dateSubAggList = new ArrayList<>();
			
			AggregationBuilder8x totalMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
			dateSubAggList.add(totalMaxAgg);
			
			AggregationBuilder8x totalHistogramAgg = totalBuilder.getDateHistogramAggregation(dateSubAggList);
			totalSearchSourceBuilder.aggregations(totalHistogramAgg.getName(), totalHistogramAgg.getAggregation());
			
			SearchRequest totalSearchRequest = this.prepareSearchRequest(indices, totalSearchSourceBuilder);
			
			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
			
			MsearchRequest.Builder multiRequest = new MsearchRequest.Builder()
					.searches(_1 -> _1.header(h -> h.index(indices))
							.body(b -> b.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(_1 -> _1.header(h -> h.index(indices))
							.body(b -> b.query(totalSearchRequest.query())
									.aggregations(totalSearchRequest.aggregations())));
			
			MsearchResponse<Object> response = client.msearch(multiRequest.build(), Object.class);
			List<MultiSearchResponseItem<Object>> results = response.responses();
			
			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);
			
			this.checkForErrors(firstResponse, secondResponse);
			
			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();
			
			if (aggregationsTotal == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			
			List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
			
			// topNCount is never added to the result; it only receives every key's interval values
			// under their timestamp strings so that OTHERS can subtract them.
			NetflowExporterDateHistogramBucket topNCount = new NetflowExporterDateHistogramBucket();
			topNCount.setName("topN");
			
			Aggregate agg = aggregations.get(termsAgg.getName());
			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array() : agg.lterms().buckets().array();
			
			for (TermsBucketBase bucket : buckets) {
				
				String key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue() : String.valueOf(((LongTermsBucket) bucket).key());
				NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
				
				String bucketName = key;
				
				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				// The color is looked up from both the raw key and its display name.
				result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));
				
				DateHistogramAggregate histogram = bucket.aggregations().get(dateHistogramAgg.getName()).dateHistogram();
				
				for (DateHistogramBucket histogramBucket : histogram.buckets().array()) {
					
					// keyAsString is the join key between per-key and total timelines; OTHERS
					// lines up only where the two searches format interval keys identically.
					String keyHistogram = histogramBucket.keyAsString();
					
					double max = histogramBucket.aggregations().get(maxAgg.getName()).max().value();
					
					double srcValue = ElasticIndexUtils.getThroughputValue(dataType, max);
					
					result.addToPositiveMap(keyHistogram, srcValue);
					// The same converted value goes to the key's own series and to the topNCount
					// accumulator.
					topNCount.addToPositiveMap(keyHistogram, srcValue);
				}
				list.add(result);
			}
			
			DateHistogramAggregate totalHistogramBuckets = aggregationsTotal.get(totalHistogramAgg.getName()).dateHistogram();
			
			NetflowExporterDateHistogramBucket others = new NetflowExporterDateHistogramBucket();
			
			String othersName = TableDefaultRows.OTHERS.getName();
			
			others.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			others.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			// OTHERS has no separate raw key, so its name is used as both key and display name.
			others.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			
			// Only the totals search's intervals are walked, so OTHERS has a point exactly at
			// those timestamps.
			for (DateHistogramBucket bucket : totalHistogramBuckets.buckets().array()) {
				String key = bucket.keyAsString();
				
				double totalMax = bucket.aggregations().get(totalMaxAgg.getName()).max().value();
				double maxTotalValue = ElasticIndexUtils.getThroughputValue(dataType, totalMax);
				
				double topNPositiveValue = topNCount.getPositiveAbsVal(key);
				
				// For example, a total maximum of 100 at a timestamp where topNCount holds 70
				// gives OTHERS 30 there.
				double othersPositiveValue = maxTotalValue - topNPositiveValue;
				
				others.addToPositiveMap(key, othersPositiveValue);
			}
			
			list.add(others);
			
			return list;
			
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Total Throughput Chart data:", e);
			throw e;
		}
	}
	
	/**
	 * Returns one entry per top key holding its sum as a long, followed by an OTHERS entry with
	 * the total minus those sums. Unlike getVolume, no TOTAL entry is added and order is not read.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String fieldNames[], String totalFieldNames[], int order, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {

		try {
			List<String> indices = getIndices(request.getFromTime(), request.getToTime());
			
			if (indices.size() == 0) {
				throw new NoDataGenericException();
			}
			
			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
			AggregationBuilder8x sumAgg = null;
			
			if (fieldNames.length == 2) {
				sumAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
			} else {
				sumAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			}
			
			termsSubAggList.add(sumAgg);
			
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, sumAgg.getName());
			
			SearchRequest searchRequest = this.prepareSearchRequest(indices, searchSourceBuilder);
			
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			
			AggregationBuilder8x totalSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalSumAgg.getName(), totalSumAgg.getAggregation());
			
			SearchRequest searchRequestTotal = this.prepareSearchRequest(indices, totalSearchSourceBuilder);
			
			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();
			
			MsearchRequest.Builder msearchBuilder = new MsearchRequest.Builder()
					.searches(_1 -> _1.header(_2 -> _2.index(indices))
							.body(_2 -> _2.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(_1 -> _1.header(_2 -> _2.index(indices))
							.body(_2 -> _2.query(searchRequestTotal.query())
									.aggregations(searchRequestTotal.aggregations())));
			
			MsearchResponse<Object> response = client8x.msearch(msearchBuilder.build(), Object.class);
			List<MultiSearchResponseItem<Object>> results = response.responses();
			
			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);
			
			this.checkForErrors(firstResponse, secondResponse);
			
			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();
			
			// Here both a null map and an empty map count as no data.
			if (aggregationsTotal == null || aggregationsTotal.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			
			List<NetflowExporterVolumeBucket> list = new ArrayList<>();
			
			double totalPositive = 0;
			
			Aggregate agg = aggregations.get(termsAgg.getName());
			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array() : agg.lterms().buckets().array();
			
			for (TermsBucketBase bucket : buckets) {
				
				String key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue() : String.valueOf(((LongTermsBucket) bucket).key());
				NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
				
				String bucketName = key;
				
				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));

				double sum = bucket.aggregations().get(sumAgg.getName()).sum().value();
				// The cast truncates toward zero, for example 1234.9 becomes 1234, while
				// totalPositive keeps the unrounded value.
				result.setPositiveValue((long) sum);
				totalPositive += sum;
				
				list.add(result);
			}
			
			double totalSum = aggregationsTotal.get(totalSumAgg.getName()).sum().value();

			NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
			
			String othersName = TableDefaultRows.OTHERS.getName();
			result.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			result.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			result.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			
			// OTHERS is subtracted from unrounded doubles before truncating; for example a total
			// of 1000.7 with keys of 600.2 and 300.1 gives 100.4, stored as 100.
			result.setPositiveValue((long) (totalSum - totalPositive));

			list.add(result);
			
			return list;
			
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Total Volume Chart data:", e);
			throw e;
		}
	}
}
