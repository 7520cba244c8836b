/*
 * Builds Elasticsearch aggregations that split traffic by one grouping field into top-N keys plus
 * an OTHERS remainder, for throughput and volume tables and charts. Each public method builds two
 * searches over the same indices: a terms aggregation on the indexTag query that ranks keys by a
 * numeric metric, and a plain aggregation on the indexTotalTag query that covers all matching
 * documents. Both go out in one multi-search, and each item's failure is checked before its
 * aggregations are read. OTHERS is then derived as the total search's value minus what the listed
 * keys add up to. Every method first resolves indices with getIndex, and an empty result ends the
 * call with NoDataGenericException.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.action.search.MultiSearchRequest;
import org.elasticsearch.action.search.MultiSearchResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.ParsedMax;
import org.elasticsearch.search.aggregations.metrics.ParsedSum;
import org.elasticsearch.search.aggregations.metrics.Sum;
import org.elasticsearch.search.builder.SearchSourceBuilder;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TableDefaultRows;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType;
import rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.NetflowAggregationBuilder;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.flow.server.elastic.utils.ColorsUtil;
import rs.zendenix.icmynet.flow.server.elastic.utils.DisplayNamesUtil;
import rs.zendenix.icmynet.manager.ElasticIndexUtils;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.exception.ElasticDatabaseGenericException;
import rs.zendenix.icmynet.model.elastic.exception.NoDataGenericException;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Keeps no per-call state in fields: each call creates its own builders, requests and result
 * containers, and only the static logger is shared between calls.
 */
public class OneFieldLoader extends Loader {

	private static Logger logger = LogManager.getLogger(OneFieldLoader.class);
	
	/**
	 * Fills a table keyed by display name, with tableHeaders[0] holding a per-second average and
	 * tableHeaders[1] holding a maximum, then adds OTHERS and TOTAL rows. tableHeaders needs at
	 * least two entries. fieldNames needs at least one entry, and only totalFieldNames[0] is read.
	 * The request's keys are replaced as a side effect.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames, String[] totalFieldNames, int order, TableHeaders[] tableHeaders,
				ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {
		
		Table<String, TableHeaders, Double> resultTable;
		try {
			// ArrayUtils.isEmpty is true for both null and zero-length arrays, so either case
			// stops the call before any search is built.
			String[] indices = getIndex(request.getFromTime(), request.getToTime());
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}
			MeasurementUnits dataType = request.getDataType();
			// Whole requested window in seconds; each SUM is passed with it to
			// getThroughputValuePerSec, while the MAX values are converted without it.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());
			// Both builders get the same minimal sample interval derived from the resolved
			// indices.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices);
			
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);

			// Despite its name, avgAgg is a SUM aggregation; the per-second average is computed
			// from that sum in the bucket loop.
			AggregationBuilder avgAgg; 
			AggregationBuilder maxAgg;
			// Exactly two field names select the two-field overload; any other length reads only
			// fieldNames[0], and an empty array throws ArrayIndexOutOfBoundsException, which the
			// generic catch logs and rethrows.
			if (fieldNames.length == 2) {
				avgAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
				maxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
			} else {
				avgAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
				maxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			}
			// Both metrics hang under each term bucket, so the loop can read them by the names
			// taken from these builders.
			termsAgg.subAggregation(avgAgg);
			termsAgg.subAggregation(maxAgg);

			// Only order 1 ranks keys by the maximum; 0 and every other value rank them by the
			// sum.
			switch (order) {
				case 1:
					builder.setOrderAggregation(maxAgg.getName(), termsAgg);
					break;
				default:
					builder.setOrderAggregation(avgAgg.getName(), termsAgg);
					break;
			}

			// The same index list serves both searches, so the top-N and total figures cover the
			// same time range.
			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);

			// The total builder adds no terms aggregation, so its SUM and MAX span every document
			// matched by the total tag.
			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
					
			AggregationBuilder totalAvgAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(totalAvgAgg); 

			AggregationBuilder totalMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
			totalSearchSourceBuilder.aggregation(totalMaxAgg);
			
			SearchRequest totalSearchRequest = getSearchRequest(indices);
			totalSearchRequest.source(totalSearchSourceBuilder);
			
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			// Add order fixes response order: msearch returns items in request order, so item 0 is
			// the per-key search and item 1 is the total search.
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			multiRequest.add(searchRequest);
			multiRequest.add(totalSearchRequest);
			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);
			
			MultiSearchResponse.Item firstResponse = response.getResponses()[0];
			MultiSearchResponse.Item secondResponse = response.getResponses()[1];
			
			// A failure in either item aborts the whole call with ElasticDatabaseGenericException,
			// which the generic catch logs and rethrows.
			if (firstResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(firstResponse.getFailure());
			}
			if (secondResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(secondResponse.getFailure());
			}
			Aggregations aggregations = firstResponse.getResponse().getAggregations();
			Aggregations aggregationsTotal = secondResponse.getResponse().getAggregations();
			// Only the total search's aggregations are null-checked; the per-key aggregations are
			// used directly below.
			if (aggregationsTotal == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			Terms terms = aggregations.get(termsAgg.getName());
			// Buckets arrive in the order set by setOrderAggregation above.
			List<? extends Terms.Bucket> buckets = terms.getBuckets();
			// Sum of the capped per-key averages, used to derive the OTHERS average.
			double topNAvg = 0; 
			boolean hasChosenLowerAvg = false; 
			resultTable = HashBasedTable.create();
			// Maps each display name to the upper-cased raw key. If two raw keys share a display
			// name, the later bucket overwrites both this entry and its table row, because
			// Table.put replaces existing values.
			HashMap<String, String> keys = new HashMap<String, String>();
			for (Terms.Bucket bucket : buckets) {
				String keyAsString = DisplayNamesUtil.getDisplayName(bucket.getKeyAsString(), request);
				keys.put(keyAsString, String.valueOf(bucket.getKey()).toUpperCase());
				ParsedMax valueMax = (ParsedMax) bucket.getAggregations().get(maxAgg.getName());
				
				Double maxPerSec = ElasticIndexUtils.getThroughputValue(dataType, valueMax.value());
				
				ParsedSum valueAvg = (ParsedSum) bucket.getAggregations().get(avgAgg.getName());
				Double avgPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, valueAvg.value(), sample);
				// Caps the average at the maximum, for example an average of 120 against a maximum
				// of 100 becomes 100.
				avgPerSec = avgPerSec > maxPerSec ? maxPerSec : avgPerSec;

				// the average was capped at the maximum, so the ordering by average may no longer hold
				if (avgPerSec == maxPerSec && order == 0) {
					// Once set, the table is re-sorted after the loop instead of keeping the order
					// the buckets arrived in.
					hasChosenLowerAvg = true;
				}
				topNAvg += avgPerSec;
				
				// Row key is the display name, so the table can be matched to the request keys
				// through the keys map.
				resultTable.put(keyAsString, tableHeaders[0], avgPerSec);
				resultTable.put(keyAsString, tableHeaders[1], maxPerSec);
			}
			// Keys are stored on the request before the OTHERS and TOTAL rows are added, so those
			// two rows never appear in the map.
			request.setKeys(keys);
				
			if (hasChosenLowerAvg) {
				// Sorting runs before OTHERS and TOTAL are inserted, so those rows take no part in
				// it.
				resultTable = sortTableResults(resultTable, tableHeaders, order);
			}
			
			Max totalMax = aggregationsTotal.get(totalMaxAgg.getName());
			ParsedSum totalSum = aggregationsTotal.get(totalAvgAgg.getName());
			
			double totalMaxVal = ElasticIndexUtils.getThroughputValue(dataType, totalMax.value());
			double totalAvgVal = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalSum.value(), sample);
			// The total average gets the same cap against the total maximum as each key.
			totalAvgVal = totalAvgVal > totalMaxVal ? totalMaxVal : totalAvgVal;
			
			// Remainder average, for example a total of 500 with keys at 100, 150 and 200 gives
			// 50; nothing clamps it, so it goes below zero if the listed averages add up to more
			// than the total.
			double othersValue = totalAvgVal - topNAvg;
			
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], othersValue);
			// A maximum for the remainder cannot be obtained by subtracting maxima, so that cell
			// holds NaN.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], Double.NaN);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], totalAvgVal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], totalMaxVal);
						
		} catch (NoDataGenericException e) {
			// Rethrown ahead of the generic handler so that periods without data are not logged as
			// errors.
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Total Table data:", e);
			throw e;
		}
		return resultTable;
	}

	/**
	 * Table variant for volume: each key gets a single tableHeaders[0] cell with its raw SUM, with
	 * no unit conversion, followed by OTHERS and TOTAL rows. The order argument is ignored, and
	 * the builders are created without the minimal sample interval.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames, String[] totalFieldNames, int order, TableHeaders[] tableHeaders,
				ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {		
		Table<String, TableHeaders, Double> resultTable;
		try {
			String inidices[] = getIndex(request.getFromTime(), request.getToTime());
			if (ArrayUtils.isEmpty(inidices)) {
				throw new NoDataGenericException();
			}
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);
			
			AggregationBuilder sumAggName;
			if (fieldNames.length == 2) {
				sumAggName = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
			} else {
				sumAggName = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			}
			termsAgg.subAggregation(sumAggName);
			
			// Keys are always ranked by their sum, whatever order is passed.
			builder.setOrderAggregation(sumAggName.getName(), termsAgg);

			SearchRequest searchRequest = getSearchRequest(inidices);
			searchRequest.source(searchSourceBuilder);

			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
					
			AggregationBuilder totalSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(totalSumAgg); 
			
			SearchRequest totalSearchRequest = getSearchRequest(inidices);
			totalSearchRequest.source(totalSearchSourceBuilder);
			
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			// MultiSearchRequest.add returns the request itself, so chaining keeps the per-key
			// search at position 0 and the total search at position 1.
			multiRequest.add(searchRequest).add(totalSearchRequest);

			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);
						
			MultiSearchResponse.Item firstResponse = response.getResponses()[0];
			MultiSearchResponse.Item secondResponse = response.getResponses()[1];
			
			if (firstResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(firstResponse.getFailure());
			}
			if (secondResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(secondResponse.getFailure());
			}
			
			Aggregations aggregations = firstResponse.getResponse().getAggregations();
			Aggregations aggregationsTotal = secondResponse.getResponse().getAggregations();
			if (aggregationsTotal == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			Terms terms = aggregations.get(termsAgg.getName());
			List<? extends Terms.Bucket> buckets = terms.getBuckets();
			HashMap<String, String> keys = new HashMap<String, String>();
			double topNTotal = 0;
			resultTable = HashBasedTable.create();
  			for (Terms.Bucket bucket : buckets) {	
				String keyAsString = DisplayNamesUtil.getDisplayName(bucket.getKeyAsString(), request);
				// Unlike getThroughput, the stored key comes from getKeyAsString rather than
				// String.valueOf(getKey()).
				keys.put(keyAsString, bucket.getKeyAsString().toUpperCase());

				ParsedSum value = (ParsedSum)bucket.getAggregations().get(sumAggName.getName());				
				resultTable.put(keyAsString, tableHeaders[0], value.value());
				
				// Running sum of the listed keys, subtracted from the total for the OTHERS row.
				topNTotal += value.value();
			}
  			request.setKeys(keys);
  			
  			Sum total = aggregationsTotal.get(totalSumAgg.getName());
			// For example a total of 1000 with keys at 300 and 200 puts 500 in OTHERS, and TOTAL
			// gets the unmodified 1000.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], total.value() - topNTotal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], total.value());
						
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Total Table data:", e);
			throw e;
		}
		return resultTable;
	}
	
	/**
	 * Chart variant for throughput: returns one time series per key holding the per-interval MAX
	 * converted for the request's data type, followed by an OTHERS series built from the total
	 * search's per-interval maxima. Only totalFieldNames[0] is read.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames, String[] totalFieldNames, int order,
				ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {
		
		try {
			String indices[] = getIndex(request.getFromTime(), request.getToTime());
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}
			MeasurementUnits dataType = request.getDataType();
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices);
			
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);
			// Putting the histogram under the terms aggregation gives every key its own time
			// series, and maxAgg under the histogram yields one maximum per interval.
			DateHistogramAggregationBuilder dateHistogramAgg = builder.getDateHistogramAggregation();			
			termsAgg.subAggregation(dateHistogramAgg);

			AggregationBuilder maxAgg;
			if (fieldNames.length == 2) {
				maxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
			} else {
				maxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
			}
			dateHistogramAgg.subAggregation(maxAgg);
									
			// Ranking needs one value per key, so a second metric from the same fields is placed
			// directly on the terms aggregation; order 1 uses MAX, and any other value uses SUM.
			if (fieldNames.length == 2) {
				switch (order) {
				case 1:
					AggregationBuilder orderMaxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
					termsAgg.subAggregation(orderMaxAgg);
					builder.setOrderAggregation(orderMaxAgg.getName(), termsAgg);
					break;
				default:
					AggregationBuilder avgOrderAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
					termsAgg.subAggregation(avgOrderAgg);
					builder.setOrderAggregation(avgOrderAgg.getName(), termsAgg);
					break;
				}	

			} else {
				switch (order) {
				case 1:
					AggregationBuilder orderMaxAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.MAX);
					termsAgg.subAggregation(orderMaxAgg);
					builder.setOrderAggregation(orderMaxAgg.getName(), termsAgg);
					break;
				default:
					AggregationBuilder avgOrderAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
					termsAgg.subAggregation(avgOrderAgg);
					builder.setOrderAggregation(avgOrderAgg.getName(), termsAgg);
					break;
				}	
			}			

			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);

			// The total builder takes the same request and minimal sample interval, because OTHERS
			// is computed by looking up the per-key values under each interval key of the total
			// histogram.
			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			
			DateHistogramAggregationBuilder totalHistogramAgg = totalBuilder.getDateHistogramAggregation();
			totalSearchSourceBuilder.aggregation(totalHistogramAgg);
			
            AggregationBuilder totalMaxAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.MAX);
            totalHistogramAgg.subAggregation(totalMaxAgg);

            SearchRequest searchRequestTotal = getSearchRequest(indices);
            searchRequestTotal.source(totalSearchSourceBuilder);
                                                
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			multiRequest.add(searchRequest).add(searchRequestTotal);

			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);
			MultiSearchResponse.Item firstResponse = response.getResponses()[0];
			MultiSearchResponse.Item secondResponse = response.getResponses()[1];
			
			if (firstResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(firstResponse.getFailure());
			}
			if (secondResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(secondResponse.getFailure());
			}
			
			Aggregations aggregation = firstResponse.getResponse().getAggregations();
			Aggregations aggregationsTotal = secondResponse.getResponse().getAggregations();
			if (aggregationsTotal == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			Terms terms = aggregation.get(termsAgg.getName());			
			List<? extends Terms.Bucket> buckets = terms.getBuckets();
			List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
			// topNCount is never added to the returned list; it only gathers every key's
			// per-interval values under the shared interval keys so they can be read back when
			// computing OTHERS.
			NetflowExporterDateHistogramBucket topNCount = new NetflowExporterDateHistogramBucket();
			topNCount.setName("topN");
 			for (Terms.Bucket bucket : buckets) {
 				NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
 				String bucketName = bucket.getKeyAsString();
 				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
  				// Only the description is upper-cased; the name keeps the display-name form.
  				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));

				Histogram histogram = bucket.getAggregations().get(dateHistogramAgg.getName());
				List<? extends Histogram.Bucket> histogramBuckets = histogram.getBuckets();
							
				for (Histogram.Bucket histogramBucket : histogramBuckets) {
					String key = histogramBucket.getKeyAsString();			

					ParsedMax max = (ParsedMax) histogramBucket.getAggregations().get(maxAgg.getName());
					double srcValue = ElasticIndexUtils.getThroughputValue(dataType, max.value());

					// The same value goes into the key's own series and into the combined
					// topNCount series.
					result.addToPositiveMap(key, srcValue);
					topNCount.addToPositiveMap(key, srcValue);
				}						
        
				list.add(result);
			}
 			
 			Histogram totalHistogram = aggregationsTotal.get(totalHistogramAgg.getName());
			List<? extends Histogram.Bucket> totalHistogramBuckets = totalHistogram.getBuckets();
			NetflowExporterDateHistogramBucket others = new NetflowExporterDateHistogramBucket();			
			String othersName = TableDefaultRows.OTHERS.getName();
			others.setName(DisplayNamesUtil.getDisplayName(othersName, request));			
			others.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			others.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));

			// OTHERS gets points only for intervals present in the total histogram; intervals seen
			// only in the per-key histograms get none.
			for (Histogram.Bucket bucket : totalHistogramBuckets) {
				String key = bucket.getKeyAsString();						
				ParsedMax totalMax = (ParsedMax) bucket.getAggregations().get(totalMaxAgg.getName());
				double maxTotalValue = ElasticIndexUtils.getThroughputValue(dataType, totalMax.value());
				
				double topNPositiveValue = topNCount.getPositiveAbsVal(key);
				// For example a total maximum of 900 with 600 read from topNCount gives 300 for
				// that interval; nothing clamps it, so it can go below zero.
				double othersPositiveValue = maxTotalValue - topNPositiveValue;

				others.addToPositiveMap(key, othersPositiveValue);
			}			
			// OTHERS is always the last entry, after the key series in their ranked order.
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
	 * Chart variant for volume: one entry per key with its SUM stored as a long, followed by an
	 * OTHERS entry. Keys are always ranked by sum, and both order and the minimal sample interval
	 * are left unused.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames, String[] totalFieldNames, int order, ElasticIndicesTag indexTag,
			ElasticIndicesTag indexTotalTag)
			throws Exception {

		try {
			String indices[] = getIndex(request.getFromTime(), request.getToTime());
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}			
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);
			
			AggregationBuilder sumAgg;
			if (fieldNames.length == 2) {
				sumAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
			} else {
				sumAgg = builder.getNumericAggregation(fieldNames[0], AggregationType.SUM);
			}		
			termsAgg.subAggregation(sumAgg);
			
			builder.setOrderAggregation(sumAgg.getName(), termsAgg);

			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);
			
			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());

			AggregationBuilder totalSumAgg = totalBuilder.getNumericAggregation(totalFieldNames[0], AggregationType.SUM);
			totalSearchSourceBuilder.aggregation(totalSumAgg); 

            SearchRequest searchRequestTotal = getSearchRequest(indices);
            searchRequestTotal.source(totalSearchSourceBuilder);
                                                
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			multiRequest.add(searchRequest).add(searchRequestTotal);

			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);		
			
			MultiSearchResponse.Item firstResponse = response.getResponses()[0];
			MultiSearchResponse.Item secondResponse = response.getResponses()[1];
			
			if (firstResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(firstResponse.getFailure());
			}
			if (secondResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(secondResponse.getFailure());
			}

			Aggregations aggregation = firstResponse.getResponse().getAggregations();
			Aggregations aggregationsTotal = secondResponse.getResponse().getAggregations();
			if (aggregationsTotal == null)  {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			Terms terms = aggregation.get(termsAgg.getName());
			List<? extends Terms.Bucket> buckets = terms.getBuckets();
			List<NetflowExporterVolumeBucket> list = new ArrayList<>();
            double totalPositive = 0.0;
			for (Terms.Bucket bucket : buckets) {
				NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
				String bucketName = bucket.getKeyAsString();
				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));

				Sum sum = bucket.getAggregations().get(sumAgg.getName());
				// The cast truncates toward zero, for example 10.7 becomes 10, while totalPositive
				// accumulates the untruncated doubles.
				result.setPositiveValue((long) sum.value());
				totalPositive += sum.value();
								
				list.add(result);
			}
			
			Sum totalSum = aggregationsTotal.get(totalSumAgg.getName());
			NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
			String othersName = TableDefaultRows.OTHERS.getName();
			result.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			result.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			result.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			// Subtraction happens on doubles before the cast, for example 1000.5 minus 400.2 gives
			// 600.3, stored as 600.
			result.setPositiveValue((long) (totalSum.value() - totalPositive));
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
