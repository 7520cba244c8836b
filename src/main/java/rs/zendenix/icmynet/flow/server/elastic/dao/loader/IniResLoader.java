/*
 * Builds initiator/responder netflow tables and chart series from Elasticsearch for a request's
 * time window. Each public method resolves the indices for the window and builds a top-N terms
 * query whose sub-aggregations cover the init side, the resp side and their combination. It also
 * builds a second query over the total index tag, sends both in one multi-search, and derives an
 * Others entry as the totals minus the top-N sums. resolveTypeOfData runs before the init/resp
 * aggregations are built, and its result is passed to the builder so it can handle documents that
 * lack the _init/_resp fields. The two table methods also store a display-name-to-raw-key map on
 * the request.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader;

import static rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType.MAX;
import static rs.zendenix.icmynet.flow.server.elastic.dao.loader.builder.AggregationType.SUM;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.action.search.MultiSearchRequest;
import org.elasticsearch.action.search.MultiSearchResponse;
import org.elasticsearch.action.search.MultiSearchResponse.Item;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.Max;
import org.elasticsearch.search.aggregations.metrics.ParsedMax;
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
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Overrides the Loader query methods for the init/resp split; getIndex, getSearchRequest and
 * sortTableResults are called unqualified and are not declared in this class.
 */
public class IniResLoader extends Loader {
	
	/**
	 * Used only in the generic catch blocks, which log and then rethrow; NoDataGenericException is
	 * rethrown without logging.
	 */
	private static Logger logger = LogManager.getLogger(IniResLoader.class);
	
	/**
	 * Returns a table keyed by display name with three columns: tableHeaders[0] holds the
	 * initiator sum, [1] the responder sum and [2] the combined sum, followed by OTHERS and TOTAL
	 * rows. tableHeaders needs at least three entries. When fieldNames has exactly two entries,
	 * the two-field aggregations are used; any other length reads fieldNames[0] to [3], so it
	 * needs at least four. An order of 0 ranks keys by initiator sum, 1 by responder sum, and any
	 * other value by the combined sum.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag,
			ElasticIndicesTag indexTotalTag) throws Exception {
		try {
			String[] indices;
			// getIndex maps the from/to window onto index names; both the top-N and the totals
			// search run against this same array.
			indices = getIndex(request.getFromTime(), request.getToTime());
					
			// ArrayUtils.isEmpty is true for both null and a zero-length array, so either case
			// ends as no data before any query is built.
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}				
				
			
			// The column name of the requested data type; it is passed to the init/res aggregation
			// helpers and is suffixed with _init and _resp for the totals query below.
			String fieldName = request.getDataType().getColumnName();
			
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request);
			// The returned source builder carries the query for indexTag; the terms aggregation is
			// attached to it, and it becomes the body of the first search.
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);
			
			
			//Check whether the period contains old data (without init/resp fields)
			Boolean isOldData= resolveTypeOfData(indices, request.getFromTime(), request.getToTime(), request.getConfigurationType(),request.getExporterIps(), indexTag.getTagName());			

			AggregationBuilder sumFirstAgg;
			AggregationBuilder sumSecondAgg;
			AggregationBuilder sumTotalAgg;
			// Exactly two field names selects the pair form of each aggregation; every other
			// length takes the four-field form.
			if(fieldNames.length == 2) {
				sumFirstAgg = builder.getNumericIniAggregation(fieldName, SUM, isOldData);
				sumSecondAgg = builder.getNumericResAggregation(fieldName, SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);	
			} else {
				sumFirstAgg = builder.getNumericTwoIniAggregation(fieldName, SUM, isOldData);
				sumSecondAgg = builder.getNumericTwoResAggregation(fieldName, SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.SUM);	
			}
			
			// All three sums are attached regardless of order, because the result loop reads each
			// of them by name from every bucket.
			termsAgg.subAggregation(sumFirstAgg);
			termsAgg.subAggregation(sumSecondAgg);
			termsAgg.subAggregation(sumTotalAgg);																	
			// The chosen sub-aggregation only decides how the terms buckets are ranked; the table
			// columns do not depend on order.
			switch(order) {
				case 0:
					builder.setOrderAggregation(sumFirstAgg.getName(), termsAgg);
					break;
				case 1:
					builder.setOrderAggregation(sumSecondAgg.getName(), termsAgg);
					break;
				default:
					builder.setOrderAggregation(sumTotalAgg.getName(), termsAgg);
					break;
			}
									
			// First search: the top-N terms buckets for indexTag.
			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);
			
			// For a column c these are the fields c_init and c_resp, the same suffix pattern that
			// resolveTypeOfData tests for.
			String fieldNameIni = fieldName + "_init";
			String fieldNameRes = fieldName + "_resp";
			
			// A separate builder and query for indexTotalTag; its aggregations sit at the top
			// level with no terms bucketing, so they sum over every matching document.
			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			
			AggregationBuilder totalIniSumAgg = totalBuilder.getNumericAggregation(fieldNameIni, SUM);
			totalSearchSourceBuilder.aggregation(totalIniSumAgg);
			AggregationBuilder totalResSumAgg = totalBuilder.getNumericAggregation(fieldNameRes, SUM);
			totalSearchSourceBuilder.aggregation(totalResSumAgg);
			AggregationBuilder totalSumAgg;
			// With a single total field name, the combined total is a sum of the base column.
			// Otherwise, it is a sum over both the _init and _resp fields.
			if(totalFieldNames.length == 1) 
				totalSumAgg = totalBuilder.getNumericAggregation(fieldName, SUM);
			else 
				totalSumAgg = totalBuilder.getNumericAggregation(fieldNameIni, fieldNameRes, SUM);
			totalSearchSourceBuilder.aggregation(totalSumAgg);	
				
			
			// Second search over the same indices, so top-N and totals cover the same window.
			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);
			
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			
			// The multi-search returns items in the order they were added, so index 0 is the top-N
			// search and index 1 is the totals search.
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			multiRequest.add(searchRequest).add(searchRequestTotal);
			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);
					
			Item firstResponse = response.getResponses()[0];
			Item secondResponse = response.getResponses()[1];
			// A failed item does not make msearch throw; each item's failure is checked and turned
			// into ElasticDatabaseGenericException.
			if (firstResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(firstResponse.getFailure());
			}			
			if (secondResponse.getFailureMessage() != null) {
				throw new ElasticDatabaseGenericException(secondResponse.getFailure());
			}
			
					
			Aggregations aggregations = firstResponse.getResponse().getAggregations();
			Aggregations aggregationsTotal = secondResponse.getResponse().getAggregations();
			
			// A totals response without an aggregations section is reported as no data for the
			// period.
			if (aggregationsTotal == null) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}
			
			// Buckets come back in the order set by setOrderAggregation, and the loop keeps that
			// order.
			Terms agg = aggregations.get(termsAgg.getName());
			List<? extends Terms.Bucket> buckets = agg.getBuckets();
			double topNSumIni = 0d;
			double topNSumRes = 0d;
			double topNSumTotal = 0d;
			// Rows are display names and columns are the passed headers; a put for an existing row
			// and column replaces the earlier value.
			Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
			HashMap<String, String> keys = new HashMap<>();
			// For each bucket, the three sums are stored in the row and added to the running top-N
			// totals used for OTHERS. If two raw keys map to the same display name, the later
			// bucket overwrites both the row cells and the keys entry, while both still count in
			// the running totals.
			for (Terms.Bucket bucket : buckets) {
				String keyAsString = DisplayNamesUtil.getDisplayName(bucket.getKeyAsString(), request);
				// Maps each display name back to its raw key, upper-cased.
				keys.put(keyAsString, String.valueOf(bucket.getKey()).toUpperCase());
				Sum sumIni = bucket.getAggregations().get(sumFirstAgg.getName());
				resultTable.put(keyAsString, tableHeaders[0], sumIni.value());
				topNSumIni += sumIni.value();
				Sum sumRes = bucket.getAggregations().get(sumSecondAgg.getName());
				resultTable.put(keyAsString, tableHeaders[1], sumRes.value());
				topNSumRes += sumRes.value();
				Sum sumTotal = bucket.getAggregations().get(sumTotalAgg.getName());
				resultTable.put(keyAsString, tableHeaders[2], sumTotal.value());
				topNSumTotal += sumTotal.value();
			}
			// The map is written to the request even when there were no buckets, in which case it
			// is empty.
			request.setKeys(keys);
			Sum iniTotal = aggregationsTotal.get(totalIniSumAgg.getName());
			Sum resTotal = aggregationsTotal.get(totalResSumAgg.getName());
			Sum totalTotal = aggregationsTotal.get(totalSumAgg.getName());		
				
			// OTHERS is the total minus the top-N sum, floored at zero. For example, an init total
			// of 1000 with top-N 850 gives 150, while top-N 1020 gives 0.
			double iniOthers = iniTotal.value() - topNSumIni;
			iniOthers = (iniOthers > 0) ? iniOthers : 0;
			double resOthers = resTotal.value() - topNSumRes;
			resOthers = (resOthers > 0) ? resOthers : 0;
			
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], iniOthers);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], resOthers);
			// Unlike the two direction columns, the combined OTHERS value is not floored, so it is
			// negative whenever the top-N combined sum exceeds the combined total.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[2], (totalTotal.value() - topNSumTotal));
			// TOTAL rows are copied unchanged from the totals search.
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], iniTotal.value());
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], resTotal.value());
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[2], totalTotal.value());							
			return resultTable;
		} catch(NoDataGenericException e) {
			throw e;			
		} catch(Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Volume Chart data:", e);
			throw e;
		}
	}

	/**
	 * Returns a six-column throughput table: tableHeaders[0] and [1] hold the initiator average
	 * per second and the maximum, [2] and [3] the responder pair, and [4] and [5] the combined
	 * pair, followed by OTHERS and TOTAL rows. tableHeaders needs at least six entries. The order
	 * values map as follows: 0 is initiator sum, 1 initiator max, 2 responder sum, 3 responder
	 * max, 5 combined max, and any other value, including 4, is combined sum.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag,
			ElasticIndicesTag indexTotalTag) throws Exception {
		try {			
			String[] indices = null;
			indices = getIndex(request.getFromTime(), request.getToTime());
					
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}							
				
			MeasurementUnits dataType = request.getDataType();
			String fieldName = dataType.getColumnName();	
			
			// Length of the window in seconds; it is passed with each sum to
			// getThroughputValuePerSec to produce the average columns.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());	
			// The smallest sample interval among the chosen indices; both builders receive it.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices);
			
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);

			//Check whether the period contains old data (without init/resp fields)
			Boolean isOldData= resolveTypeOfData(indices, request.getFromTime(), request.getToTime(), request.getConfigurationType(),request.getExporterIps(), indexTag.getTagName());			
				
			AggregationBuilder sumIniAgg;
			AggregationBuilder maxIniAgg;
			AggregationBuilder sumResAgg;
			AggregationBuilder maxResAgg;
			AggregationBuilder sumTotalAgg;
			AggregationBuilder maxTotalAgg;
			// Same field-count rule as getVolume: exactly two names selects the pair form, and any
			// other count reads four entries.
			if(fieldNames.length == 2) {
				sumIniAgg = builder.getNumericIniAggregation(fieldName, SUM, isOldData);
				maxIniAgg = builder.getNumericIniAggregation(fieldName, MAX, isOldData);
				sumResAgg = builder.getNumericResAggregation(fieldName, SUM, isOldData);
				maxResAgg = builder.getNumericResAggregation(fieldName, MAX, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
				maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
			} else {
				sumIniAgg = builder.getNumericTwoIniAggregation(fieldName, SUM, isOldData);
				maxIniAgg = builder.getNumericTwoIniAggregation(fieldName, MAX, isOldData);
				sumResAgg = builder.getNumericTwoResAggregation(fieldName, SUM, isOldData);
				maxResAgg = builder.getNumericTwoResAggregation(fieldName, MAX, isOldData);				
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.SUM);
				maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.MAX);	
			}
						
			// All six metrics are attached to each terms bucket because the loop reads every one
			// of them.
			termsAgg.subAggregation(sumIniAgg);
			termsAgg.subAggregation(maxIniAgg);
			termsAgg.subAggregation(sumResAgg);
			termsAgg.subAggregation(maxResAgg);
			termsAgg.subAggregation(sumTotalAgg);
			termsAgg.subAggregation(maxTotalAgg);																	
			// There is no case 4, so an order of 4 uses the combined sum through the default
			// branch, and the re-sort check below treats 4 as the combined-sum order.
			switch(order) {
				case 0:
					builder.setOrderAggregation(sumIniAgg.getName(), termsAgg);
					break;
				case 1:
					builder.setOrderAggregation(maxIniAgg.getName(), termsAgg);
					break;
				case 2:
					builder.setOrderAggregation(sumResAgg.getName(), termsAgg);
					break;
				case 3:
					builder.setOrderAggregation(maxResAgg.getName(), termsAgg);
					break;
				case 5:
					builder.setOrderAggregation(maxTotalAgg.getName(), termsAgg);
					break;
				default:	
					builder.setOrderAggregation(sumTotalAgg.getName(), termsAgg);
					break;
			}						
									
			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);
			
			String fieldIni = fieldName + "_init";
			String fieldRes = fieldName + "_resp";
			
			// The totals builder uses the same minimal sample interval as the top-N builder.
			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			
			// Four direction-specific totals are built here; the combined sum and max are added
			// after the totalFieldNames check below.
			AggregationBuilder totalIniSumAgg = totalBuilder.getNumericAggregation(fieldIni, SUM); 
			totalSearchSourceBuilder.aggregation(totalIniSumAgg);
			AggregationBuilder totalIniMaxAgg = totalBuilder.getNumericAggregation(fieldIni, MAX);	
			totalSearchSourceBuilder.aggregation(totalIniMaxAgg);
			AggregationBuilder totalResSumAgg = totalBuilder.getNumericAggregation(fieldRes, SUM);
			totalSearchSourceBuilder.aggregation(totalResSumAgg);
			AggregationBuilder totalResMaxAgg = totalBuilder.getNumericAggregation(fieldRes, MAX);
			totalSearchSourceBuilder.aggregation(totalResMaxAgg);
			AggregationBuilder totalSumAgg;
			AggregationBuilder totalMaxAgg;
			// One total field name aggregates the base column; otherwise the combined metrics span
			// both the _init and _resp fields.
			if(totalFieldNames.length == 1) {
				totalSumAgg = totalBuilder.getNumericAggregation(fieldName, SUM);
				totalMaxAgg = totalBuilder.getNumericAggregation(fieldName, MAX);
			} else {
				totalSumAgg = totalBuilder.getNumericAggregation(fieldIni, fieldRes, SUM);
				totalMaxAgg = totalBuilder.getNumericAggregation(fieldIni, fieldRes, MAX);
			}	
			totalSearchSourceBuilder.aggregation(totalSumAgg);
			totalSearchSourceBuilder.aggregation(totalMaxAgg);
				
			
			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);
			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
			
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			multiRequest.add(searchRequest).add(searchRequestTotal);
			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);
					
			// Item 0 is the top-N search and item 1 is the totals search, matching the order of
			// add.
			Item firstResponse = response.getResponses()[0];
			Item secondResponse = response.getResponses()[1];
			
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
			// Buckets arrive ranked by the raw sum or max chosen in the switch, not by the capped
			// averages computed below.
			Terms agg = aggregations.get(termsAgg.getName());
			List<? extends Terms.Bucket> buckets = agg.getBuckets();
			double topNAvgIni = 0d;
			double topNAvgRes = 0d;
			double topNAvgTotal = 0d;
			// Set when a capped average lands in the column the buckets were ranked by: init sum
			// for order 0, res sum for 2 and combined sum for 4. The capped value can break the
			// ranking Elasticsearch returned, so the table is then re-sorted.
			boolean hasChosenLowerAvg = false;
			Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
			HashMap<String, String> keys = new HashMap<>();
			for (Terms.Bucket bucket : buckets) {						
				// The max is converted with getThroughputValue, while the average converts the sum
				// with the window length.
				Max maxIniValue = bucket.getAggregations().get(maxIniAgg.getName());
				Double maxIniPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxIniValue.value());						
				Sum sumIni = bucket.getAggregations().get(sumIniAgg.getName());						
				Double avgIniPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumIni.getValue(), sample);
				// The average is capped at the maximum, so the average column never exceeds the
				// max column. When capping happens, avgIniPerSec takes maxIniPerSec's value and
				// the check below sets the flag for order 0.
				avgIniPerSec = (avgIniPerSec > maxIniPerSec) ? maxIniPerSec : avgIniPerSec;
				if(avgIniPerSec == maxIniPerSec && order == 0)
					hasChosenLowerAvg = true;
				topNAvgIni += avgIniPerSec;							
				Max maxResValue = bucket.getAggregations().get(maxResAgg.getName());
				Double maxResPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxResValue.value());
				Sum sumRes = bucket.getAggregations().get(sumResAgg.getName());
				Double avgResPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumRes.getValue(), sample);
				// Same cap for the responder side; the flag is set only when order is 2.
				avgResPerSec = (avgResPerSec > maxResPerSec) ? maxResPerSec : avgResPerSec;
				if(avgResPerSec == maxResPerSec && order == 2)
					hasChosenLowerAvg = true;
				topNAvgRes += avgResPerSec;
				
				Max maxTotalValue = bucket.getAggregations().get(maxTotalAgg.getName());
				Double maxTotaPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxTotalValue.value());
				Sum sumTotalValue = bucket.getAggregations().get(sumTotalAgg.getName());
				Double avgTotalPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumTotalValue.getValue(), sample);
				// Same cap for the combined side; the flag is set only when order is 4.
				avgTotalPerSec = (avgTotalPerSec > maxTotaPerSec) ? maxTotaPerSec : avgTotalPerSec;
				if(avgTotalPerSec == maxTotaPerSec && order == 4)
					hasChosenLowerAvg = true;
				topNAvgTotal += avgTotalPerSec;
				
				// The display name keys the row, and the keys map links it back to the upper-cased
				// raw key, as in getVolume.
				String keyAsString = DisplayNamesUtil.getDisplayName(bucket.getKeyAsString(), request);
				keys.put(keyAsString, String.valueOf(bucket.getKey()).toUpperCase());
											
				resultTable.put(keyAsString, tableHeaders[0], avgIniPerSec);
				resultTable.put(keyAsString, tableHeaders[1], maxIniPerSec);
				resultTable.put(keyAsString, tableHeaders[2], avgResPerSec);
				resultTable.put(keyAsString, tableHeaders[3], maxResPerSec);
				resultTable.put(keyAsString, tableHeaders[4], avgTotalPerSec);
				resultTable.put(keyAsString, tableHeaders[5], maxTotaPerSec);
			}
			request.setKeys(keys);
			// The re-sort runs before the OTHERS and TOTAL rows are added, so those two rows are
			// not part of the sorting.
			if(hasChosenLowerAvg) {
				resultTable = sortTableResults(resultTable, tableHeaders, order);
			}
			Max totalIniMax = aggregationsTotal.get(totalIniMaxAgg.getName());
			Sum totalIniSum = aggregationsTotal.get(totalIniSumAgg.getName());
			Max totalResMax = aggregationsTotal.get(totalResMaxAgg.getName());
			Sum totalResSum = aggregationsTotal.get(totalResSumAgg.getName());					
			Max totalMax = aggregationsTotal.get(totalMaxAgg.getName());
			Sum totalSum = aggregationsTotal.get(totalSumAgg.getName());
			// Totals follow the same rule as each bucket: the converted average is capped at the
			// converted maximum.
			double totalIniMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalIniMax.value());
			double totalIniAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalIniSum.value(), sample);	
			totalIniAvgValue = (totalIniAvgValue > totalIniMaxValue) ? totalIniMaxValue : totalIniAvgValue;
			double totalResMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalResMax.value());
			double totalResAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalResSum.value(), sample);
			totalResAvgValue = (totalResAvgValue > totalResMaxValue) ? totalResMaxValue : totalResAvgValue;
			double totalMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalMax.value());
			double totalAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalSum.value(), sample);	
			totalAvgValue = (totalAvgValue > totalMaxValue) ? totalMaxValue : totalAvgValue;
			// OTHERS averages are the capped total minus the summed capped top-N averages. The
			// init and res values are floored at zero, but the combined value is not floored.
			double othersAvgIni = totalIniAvgValue - topNAvgIni;
			othersAvgIni = (othersAvgIni > 0) ? othersAvgIni : 0;
			double othersAvgRes = totalResAvgValue - topNAvgRes;
			othersAvgRes = (othersAvgRes > 0) ? othersAvgRes : 0;
			double othersAvgTotal = totalAvgValue - topNAvgTotal;
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], othersAvgIni);
			// Maximum columns of OTHERS are NaN because a remainder's peak cannot be derived by
			// subtracting top-N peaks from the total peak.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], Double.NaN);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[2], othersAvgRes);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[3], Double.NaN);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[4], othersAvgTotal);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[5], Double.NaN);
			// TOTAL rows hold the capped totals averages and the converted totals maxima.
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], totalIniAvgValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], totalIniMaxValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[2], totalResAvgValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[3], totalResMaxValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[4], totalAvgValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[5], totalMaxValue);					
			return resultTable;
		} catch(NoDataGenericException e) {
			throw e;			
		} catch(Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Throughput Chart data:", e);
			throw e;
		}
	}

	/**
	 * Returns one date-histogram series per top-N key plus a final Others series. In each series,
	 * the positive map holds the initiator maximum per time bucket and the negative map holds the
	 * responder maximum. The order values map like getThroughput: 0 is init sum, 1 init max, 2 res
	 * sum, 3 res max, 5 combined max, and anything else is combined sum.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {
		try {
			String[] indices = null;
			indices = getIndex(request.getFromTime(), request.getToTime());
					
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}			
							
			MeasurementUnits dataType = request.getDataType();
			String fieldName = dataType.getColumnName();
					
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices);
			
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);
			// The date histogram is nested under each terms bucket, and the two max metrics are
			// nested under the histogram. This gives every key its own time series.
			DateHistogramAggregationBuilder dateHistogramAgg = builder.getDateHistogramAggregation();	
			termsAgg.subAggregation(dateHistogramAgg);
			
			
			//Check whether the period contains old data (without init/resp fields)
			Boolean isOldData= resolveTypeOfData(indices, request.getFromTime(), request.getToTime(), request.getConfigurationType(),request.getExporterIps(), indexTag.getTagName());			
				
			AggregationBuilder maxIniAgg;
			AggregationBuilder maxResAgg;			
			if(fieldNames.length == 2) {
				maxIniAgg = builder.getNumericIniAggregation(fieldName, MAX, isOldData);
				maxResAgg = builder.getNumericResAggregation(fieldName, MAX, isOldData);
			} else {
				maxIniAgg = builder.getNumericTwoIniAggregation(fieldName, MAX, isOldData);
				maxResAgg = builder.getNumericTwoResAggregation(fieldName, MAX, isOldData);	
			}			
			dateHistogramAgg.subAggregation(maxIniAgg);
			dateHistogramAgg.subAggregation(maxResAgg);
			// Terms ordering needs a metric directly under the terms aggregation, so only the
			// metric chosen here is attached at that level. The sum variants are created only when
			// they are selected. Orders 1 and 3 attach the same max builder that already sits
			// under the histogram.
			switch(order) {
				case 0:																				
					AggregationBuilder sumIniAgg;
					if(fieldNames.length == 2) 
						sumIniAgg = builder.getNumericIniAggregation(fieldName, SUM, isOldData);
					else							
						sumIniAgg = builder.getNumericTwoIniAggregation(fieldName, SUM, isOldData);												
					termsAgg.subAggregation(sumIniAgg);
					builder.setOrderAggregation(sumIniAgg.getName(), termsAgg);
					break;
				case 1:										
					termsAgg.subAggregation(maxIniAgg);
					builder.setOrderAggregation(maxIniAgg.getName(), termsAgg);
					break;
				case 2:
					AggregationBuilder sumResAgg;					
					if(fieldNames.length == 2) 
						sumResAgg = builder.getNumericResAggregation(fieldName, SUM, isOldData);
					else
						sumResAgg = builder.getNumericTwoResAggregation(fieldName, SUM, isOldData);
					termsAgg.subAggregation(sumResAgg);
					builder.setOrderAggregation(sumResAgg.getName(), termsAgg);
					break;
				case 3:					
					termsAgg.subAggregation(maxResAgg);
					builder.setOrderAggregation(maxResAgg.getName(), termsAgg);
					break;
				case 5:
					AggregationBuilder maxTotalAgg;
					if(fieldNames.length == 2) 
						maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);								
					else 
						maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.MAX);
					termsAgg.subAggregation(maxTotalAgg);
					builder.setOrderAggregation(maxTotalAgg.getName(), termsAgg);
					break;
				default:		
					AggregationBuilder sumTotalAgg;
					if(fieldNames.length == 2) 
						sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
					else
						sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.SUM);
					termsAgg.subAggregation(sumTotalAgg);
					builder.setOrderAggregation(sumTotalAgg.getName(), termsAgg);
					break;
			}															
			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);									
					
			String fieldIni = fieldName + "_init";
			String fieldRes = fieldName + "_resp";
			
			// The totals search uses its own top-level date histogram over indexTotalTag with the
			// same minimal sample interval, so its time keys can be matched with the top-N series.
			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request, minSampleInterval);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
			DateHistogramAggregationBuilder totalHistogramAgg = totalBuilder.getDateHistogramAggregation();									
			totalSearchSourceBuilder.aggregation(totalHistogramAgg);			
			// Only maxima are requested for the totals: one for the _init field and one for the
			// _resp field.
			AggregationBuilder totalMaxIniAggName = totalBuilder.getNumericAggregation(fieldIni, MAX);
			totalHistogramAgg.subAggregation(totalMaxIniAggName);			
			AggregationBuilder totalMaxResAggName = totalBuilder.getNumericAggregation(fieldRes, MAX);
			totalHistogramAgg.subAggregation(totalMaxResAggName);	
				
				
			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);									

			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
					
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			multiRequest.add(searchRequest).add(searchRequestTotal);
			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);
			
			Item firstResponse = response.getResponses()[0];
			Item secondResponse = response.getResponses()[1];
			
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
			// Buckets keep the ranking set by the switch, and so does the output list.
			Terms terms = aggregation.get(termsAgg.getName());
			List<? extends Terms.Bucket> buckets = terms.getBuckets();
			List<NetflowExporterDateHistogramBucket> list = new ArrayList<>();
			
			// Every top-N value for a time key is also passed to this helper series. Its per-key
			// values are read back with getPositiveAbsVal and getNegativeAbsVal and subtracted
			// from the total when building Others.
			NetflowExporterDateHistogramBucket topNCount = new NetflowExporterDateHistogramBucket();						
			topNCount.setName("topN");
						
			for (Terms.Bucket bucket : buckets) {
				NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
				String bucketName = bucket.getKeyAsString();
				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				// The positive and negative colours are taken from the same lookup, so both
				// directions of a key share one colour.
				result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));
				result.setNegativeColor(ColorsUtil.getColor(bucketName, result.getName(), request));
				
				// get dateHistogram aggregation for current metric				
				Histogram histogram = bucket.getAggregations().get(dateHistogramAgg.getName());
				List<? extends Histogram.Bucket> histogramBuckets = histogram.getBuckets();
				// parse result of date histogram aggregation
				for (Histogram.Bucket histogramBucket : histogramBuckets) {
					String key = histogramBucket.getKeyAsString();
					// Reads the histogram bucket's max sub-aggregation for the initiator side and
					// converts it with getThroughputValue.
					ParsedMax avgIni = histogramBucket.getAggregations().get(maxIniAgg.getName());
					double iniValue = ElasticIndexUtils.getThroughputValue(dataType, avgIni.value());	
					result.addToPositiveMap(key, iniValue);
					topNCount.addToPositiveMap(key, iniValue);
					ParsedMax avgRes = histogramBucket.getAggregations().get(maxResAgg.getName());
					double resValue = ElasticIndexUtils.getThroughputValue(dataType, avgRes.value());
					result.addToNegativeMap(key, resValue);
					topNCount.addToNegativeMap(key, resValue);
				}
				list.add(result);
			}
			
			// Others is built from the totals histogram, one point per time key found there.
			Histogram totalHistogram = aggregationsTotal.get(totalHistogramAgg.getName());
			List<? extends Histogram.Bucket> totalHistogramBuckets = totalHistogram.getBuckets();
			NetflowExporterDateHistogramBucket others = new NetflowExporterDateHistogramBucket();						
			String othersName = TableDefaultRows.OTHERS.getName();
			others.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			others.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			others.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			others.setNegativeColor(ColorsUtil.getColor(othersName, othersName, request));				
			for(Histogram.Bucket bucket : totalHistogramBuckets) {
				String key = bucket.getKeyAsString();
				ParsedMax totalIni = bucket.getAggregations().get(totalMaxIniAggName.getName());
				double totalIniValue = ElasticIndexUtils.getThroughputValue(dataType, totalIni.value());
				double topNPositiveValue = topNCount.getPositiveAbsVal(key);
				// Others at a time key is the total maximum minus the value held by topNCount for
				// that key. The result is not floored, so it can be negative.
				double othersPositiveValue = totalIniValue - topNPositiveValue;
				others.addToPositiveMap(key, othersPositiveValue);
				ParsedMax totalRes = bucket.getAggregations().get(totalMaxResAggName.getName());
				double totalResValue = ElasticIndexUtils.getThroughputValue(dataType, totalRes.value());
				double topNNegativeValue = topNCount.getNegativeAbsVal(key);				
				double othersNegativeValue = totalResValue - topNNegativeValue;
				others.addToNegativeMap(key, othersNegativeValue);
			}	
			// Others is always appended last, after the top-N series, and is present even when
			// there are no buckets.
			list.add(others);
			return list;
		} catch(NoDataGenericException e) {
			throw e;			
		} catch(Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Throughput Chart data:", e);
			throw e;
		}
	}

	/**
	 * Returns one volume entry per top-N key plus a final Others entry. Each entry carries the
	 * initiator sum as the positive value and the responder sum as the negative value. The
	 * combined sum is built only to rank the buckets when order is neither 0 nor 1; it is never
	 * read back.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag) throws Exception {
		try {
			String[] indices = null;
			indices = getIndex(request.getFromTime(), request.getToTime());
					
			if (ArrayUtils.isEmpty(indices)) {
				throw new NoDataGenericException();
			}					
			
			MeasurementUnits dataType = request.getDataType();
			String fieldName = dataType.getColumnName();
			
			NetflowAggregationBuilder builder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder searchSourceBuilder = builder.setQuery(indexTag.getTagName());
			
			TermsAggregationBuilder termsAgg = builder.setTermsAggregation(searchSourceBuilder);

			//Check whether the period contains old data (without init/resp fields)
			Boolean isOldData= resolveTypeOfData(indices, request.getFromTime(), request.getToTime(), request.getConfigurationType(),request.getExporterIps(), indexTag.getTagName());			
				
			AggregationBuilder sumIniAgg;
			AggregationBuilder sumResAgg;
			AggregationBuilder sumTotalAgg;
			if(fieldNames.length == 2) {
				sumIniAgg = builder.getNumericIniAggregation(fieldName, SUM, isOldData);
				sumResAgg = builder.getNumericResAggregation(fieldName, SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
			} else {
				sumIniAgg = builder.getNumericTwoIniAggregation(fieldName, SUM, isOldData);
				sumResAgg = builder.getNumericTwoResAggregation(fieldName, SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3], AggregationType.SUM);
			}
				
			termsAgg.subAggregation(sumIniAgg);
			termsAgg.subAggregation(sumResAgg);
			termsAgg.subAggregation(sumTotalAgg);																	
			switch(order) {
				case 0:					
					builder.setOrderAggregation(sumIniAgg.getName(), termsAgg);
					break;
				case 1:					
					builder.setOrderAggregation(sumResAgg.getName(), termsAgg);
					break;
				default:					
					builder.setOrderAggregation(sumTotalAgg.getName(), termsAgg);
					break;
			}	
									
			SearchRequest searchRequest = getSearchRequest(indices);
			searchRequest.source(searchSourceBuilder);									
					
			// The totals here are the plain sums of the _init and _resp fields; no combined total
			// is requested.
			String fieldNameIni = fieldName + "_init";
			String fieldNameRes = fieldName + "_resp";
			
			NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(request);
			SearchSourceBuilder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());
		
			AggregationBuilder totalIniSumAgg = totalBuilder.getNumericAggregation(fieldNameIni, SUM);
			totalSearchSourceBuilder.aggregation(totalIniSumAgg);
			AggregationBuilder totalResSumAgg = totalBuilder.getNumericAggregation(fieldNameRes, SUM);
			totalSearchSourceBuilder.aggregation(totalResSumAgg);
			
			SearchRequest searchRequestTotal = getSearchRequest(indices);
			searchRequestTotal.source(totalSearchSourceBuilder);									

			RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
					
			MultiSearchRequest multiRequest = new MultiSearchRequest();
			multiRequest.add(searchRequest).add(searchRequestTotal);
			MultiSearchResponse response = client.msearch(multiRequest, RequestOptions.DEFAULT);
			
			Item firstResponse = response.getResponses()[0];
			Item secondResponse = response.getResponses()[1];
			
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
			List<NetflowExporterVolumeBucket> list = new ArrayList<>();
			// Running sums of the untruncated bucket values, used for the Others entry.
			double totalPositive = 0;
			double totalNegative = 0;					
						
			for (Terms.Bucket bucket : buckets) {
				NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
				String bucketName = bucket.getKeyAsString();
				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				result.setPositiveColor(ColorsUtil.getColor(bucketName,result.getName(), request));
				result.setNegativeColor(ColorsUtil.getColor(bucketName,result.getName(), request));
				Sum sumIni = bucket.getAggregations().get(sumIniAgg.getName());
				// The cast to long truncates toward zero, so a sum of 1234.9 is shown as 1234,
				// while the full 1234.9 still goes into totalPositive.
				result.setPositiveValue((long)sumIni.value());
				totalPositive += sumIni.value();
				Sum sumRes = bucket.getAggregations().get(sumResAgg.getName());
				result.setNegativeValue((long)sumRes.value());
				totalNegative += sumRes.value();
				list.add(result);
			}					
			Sum totalSumIni = aggregationsTotal.get(totalIniSumAgg.getName());
			Sum totalSumRes = aggregationsTotal.get(totalResSumAgg.getName());
			NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
			String othersName = TableDefaultRows.OTHERS.getName();
			result.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			result.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			result.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			result.setNegativeColor(ColorsUtil.getColor(othersName, othersName, request));							
			// Others is computed as the total minus the top-N sum and then truncated. With no
			// floor, it is negative if the top-N sums exceed the totals.
			result.setPositiveValue((long)(totalSumIni.value() - totalPositive));
			result.setNegativeValue((long)(totalSumRes.value() - totalNegative));
			list.add(result);																
			return list;
		} catch(NoDataGenericException e) {
			throw e;			
		} catch(Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Volume Chart data:", e);
			throw e;
		}
	}


    /**
     * Checks whether the given time period contains old data, i.e. documents without any of the
     * init/resp fields.
     * @param indices
     * @param from
     * @param to
     * @param configurationType
     * @param ips
     * @param indexTag
     * @return true if such documents were found
     */
    public Boolean resolveTypeOfData(String[] indices, String from, String to, ConfigurationType configurationType, List<String> ips, String indexTag) {
        // Stays false unless the search below finds a matching document; it is also returned when
        // that search fails with an IOException.
        Boolean isOldDataPresentInTheResult = false;
        String device="";
        
        // The configuration type's display name is compared case-insensitively; both the Exporter
        // and Interface types filter on the exporter field.
        if(configurationType.getDisplayName().equalsIgnoreCase("Exporter"))
        	device="exporter";
        else if(configurationType.getDisplayName().equalsIgnoreCase("Interface"))
        	device="exporter";
        
        // Unlike the public loaders, this is a plain search, not part of a multi-search.
        RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
        SearchRequest searchRequest = new SearchRequest(indices);
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        
        BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();
        // Both ends of the window are inclusive and parsed as strict_date_optional_time.
        RangeQueryBuilder timeRangeQuery = QueryBuilders.rangeQuery("time").from(from).to(to).includeLower(true)
                .includeUpper(true).format("strict_date_optional_time");

        
        // ips must hold at least one element, since ips.get(0) is read unconditionally.
        boolQuery.filter(timeRangeQuery);
        // only the first IP is checked
        boolQuery.filter(QueryBuilders.termsQuery(device, ips.get(0)));
        // The tenant filter is a fixed value, and index_tag limits the hits to the given tag.
        boolQuery.filter(QueryBuilders.termsQuery("tenant_id", "1"));
        boolQuery.filter(QueryBuilders.termsQuery("index_tag", indexTag));     
        // The six mustNot clauses leave only documents that have none of the bytes, pack or flow
        // init/resp fields.
        boolQuery.mustNot(QueryBuilders.existsQuery("bytes_init"));
        boolQuery.mustNot(QueryBuilders.existsQuery("bytes_resp"));
        boolQuery.mustNot(QueryBuilders.existsQuery("pack_init"));
        boolQuery.mustNot(QueryBuilders.existsQuery("pack_resp"));
        boolQuery.mustNot(QueryBuilders.existsQuery("flow_init"));
        boolQuery.mustNot(QueryBuilders.existsQuery("flow_resp"));
        sourceBuilder.query(boolQuery);        
        searchRequest.source(sourceBuilder); 
        SearchResponse searchResponse;
        try {
            searchResponse = client.search(searchRequest, RequestOptions.DEFAULT);
            // Any non-zero hit count marks old data; only zero versus non-zero matters here, not
            // the exact count.
            if(searchResponse.getHits().getTotalHits().value!=0) {
            	isOldDataPresentInTheResult =true;
            }
        } catch (IOException e) {
            // The exception is printed rather than propagated, so the caller receives false.
            e.printStackTrace();
        }
        
        return isOldDataPresentInTheResult;
    }

}
