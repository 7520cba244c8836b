/*
 * Builds and runs Elasticsearch 8 queries that turn flow records into top-N tables and chart
 * series. Each value is split into an Ini part, a Res part and their combined total. Each of the
 * four public loaders follows the same path: resolve the indices for the request's time range,
 * call resolveTypeOfData, build a terms-aggregation search filtered on indexTag and a totals
 * search filtered on indexTotalTag, send both in one multi-search, then subtract the summed top-N
 * buckets from the totals to form Others. Response items are read by position, so the top-N search
 * must stay first and the totals search second. The request is both input and output: the two
 * table methods store a display-name-to-key map on it through setKeys.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.aggregations.Aggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramAggregate;
import co.elastic.clients.elasticsearch._types.aggregations.DateHistogramBucket;
import co.elastic.clients.elasticsearch._types.aggregations.LongTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.StringTermsBucket;
import co.elastic.clients.elasticsearch._types.aggregations.TermsBucketBase;
import co.elastic.clients.elasticsearch._types.query_dsl.BoolQuery;
import co.elastic.clients.elasticsearch.core.MsearchRequest;
import co.elastic.clients.elasticsearch.core.MsearchResponse;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.SearchResponse;
import co.elastic.clients.elasticsearch.core.msearch.MultiSearchResponseItem;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.io.IOException;
import java.time.LocalDateTime;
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
import rs.zendenix.icmynet.elastic.netflow.IndexFields;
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
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Elastic 8x loader implementation
 *
 */
public class IniResLoader8x extends Loader8x {

	/**
	 * Shared by all instances; the loaders use it only to log unexpected failures just before
	 * rethrowing them.
	 */
	private static Logger logger = LogManager.getLogger(IniResLoader8x.class);

	/**
	 * Returns a table keyed by display name with three columns, taken from tableHeaders[0], [1]
	 * and [2] as Ini sum, Res sum and combined sum, followed by an Others row and a Total row, so
	 * tableHeaders needs at least three entries. order 0 ranks the terms buckets by the Ini sum, 1
	 * by the Res sum, and any other value by the combined sum. NoDataGenericException passes
	 * through without logging; other exceptions are logged and rethrown.
	 */
	@Override
	public Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag,
			ElasticIndicesTag indexTotalTag) throws Exception {

		try {

			List<String> indices = getIndices(request.getFromTime(), request.getToTime());

			// With no index for the period there is nothing to search, so the method stops before
			// it builds any query.
			if (indices.size() == 0) {
				throw new NoDataGenericException();
			}

			// Column name of the requested measurement unit. It feeds the Ini/Res aggregations,
			// and with "_init" or "_resp" appended it also names the fields of the totals search.
			String fieldName = request.getDataType().getColumnName();

			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();

			AggregationBuilder8x sumFirstAgg = null;
			AggregationBuilder8x sumSecondAgg = null;
			AggregationBuilder8x sumTotalAgg = null;
			
			// True when the range holds documents that lack all six `_init`/`_resp` fields. The
			// flag goes to every Ini and Res aggregation built below, but not to the combined one.
			Boolean isOldData=resolveTypeOfData(indices, request.getFromTime(), request.getToTime(),request.getConfigurationType(),request.getExporterIps(),indexTag.getTagName());

			// Two field names select the plain Ini/Res builders and a two-field combined sum. Any
			// other length is indexed up to fieldNames[3], so it must hold at least four entries
			// or an ArrayIndexOutOfBoundsException follows.
			if (fieldNames.length == 2) {
				sumFirstAgg = builder.getNumericIniAggregation(fieldName, AggregationType.SUM, isOldData);
				sumSecondAgg = builder.getNumericResAggregation(fieldName, AggregationType.SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
			} else {
				sumFirstAgg = builder.getNumericTwoIniAggregation(fieldName, AggregationType.SUM, isOldData);
				sumSecondAgg = builder.getNumericTwoResAggregation(fieldName, AggregationType.SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3],
						AggregationType.SUM);
			}

			// All three sums become sub-aggregations of every terms bucket, so each row can be
			// filled from its own bucket. The ranking is set by orderName below, not by the order
			// of this list.
			termsSubAggList.add(sumFirstAgg);
			termsSubAggList.add(sumSecondAgg);
			termsSubAggList.add(sumTotalAgg);

			// set terms aggregation
			String orderName = null;

			// Example: order 1 ranks by the Res sum; order 2, 7 or -1 all fall to the default and
			// rank by the combined sum.
			switch (order) {
				case 0 :
					orderName = sumFirstAgg.getName();
					break;
				case 1 :
					orderName = sumSecondAgg.getName();
					break;
				default :
					orderName = sumTotalAgg.getName();
					break;
			}

			// Attaches the terms aggregation to searchSourceBuilder and returns it. Its name is
			// needed later to find the buckets in the response.
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);

			// Only the query() and aggregations() of this request are reused below, in the
			// multi-search body.
			SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);

			// add sum aggregations for all data
			String fieldNameIni = fieldName + "_init";
			String fieldNameRes = fieldName + "_resp";

			// Totals come from a second search with its own builder and the indexTotalTag filter,
			// and it has no terms aggregation. Its sums therefore span every matching document
			// instead of the top-N buckets.
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchRequestBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());

			// Unlike the top-N side, the totals read the `_init` and `_resp` fields by name and do
			// not take isOldData.
			AggregationBuilder8x totalIniSumAgg = totalBuilder.getNumericAggregation(fieldNameIni,
					AggregationType.SUM);
			totalSearchRequestBuilder.aggregations(totalIniSumAgg.getName(), totalIniSumAgg.getAggregation());

			AggregationBuilder8x totalResSumAgg = totalBuilder.getNumericAggregation(fieldNameRes,
					AggregationType.SUM);
			totalSearchRequestBuilder.aggregations(totalResSumAgg.getName(), totalResSumAgg.getAggregation());

			AggregationBuilder8x totalSumAgg = null;

			// Only the length of totalFieldNames is read. A length of 1 sums the base column; any
			// other length sums the `_init` and `_resp` fields together.
			if (totalFieldNames.length == 1) {
				totalSumAgg = totalBuilder.getNumericAggregation(fieldName, AggregationType.SUM);
			} else {
				totalSumAgg = totalBuilder.getNumericAggregation(fieldNameIni, fieldNameRes, AggregationType.SUM);
			}
			totalSearchRequestBuilder.aggregations(totalSumAgg.getName(), totalSumAgg.getAggregation());

			SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchRequestBuilder);

			// Client taken from the shared connection provider; the same call is made in every
			// method of this class.
			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();

			// Both searches go in one round trip. Each header targets the same index list, and
			// each body copies its query and aggregations from the prepared requests.
			MsearchRequest.Builder msearchBuilder = new MsearchRequest.Builder()
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequestTotal.query())
									.aggregations(searchRequestTotal.aggregations())));

			MsearchResponse<Object> resp = client8x.msearch(msearchBuilder.build(), Object.class);

			List<MultiSearchResponseItem<Object>> results = resp.responses();

			// Items come back in request order: item 0 answers the top-N search and item 1 the
			// totals search.
			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);

			// Runs before result() is read on either item, because a multi-search item can carry a
			// failure in place of a result.
			checkForErrors(firstResponse, secondResponse);

			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();

			// An empty or absent totals map counts as no data for the period. Failing with
			// NoDataGenericException keeps it from being logged as an error below.
			if (aggregationsTotal == null || aggregationsTotal.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			// Running sums of the top-N rows. Others is later derived from them by subtraction
			// from the totals.
			double topNSumIni = 0;
			double topNSumRes = 0;
			double topNSumTotal = 0;

			Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();

			// Maps each row's display name to its raw key in upper case. If two keys share a
			// display name, they collapse into one map entry and one table row, and the later
			// bucket's values win.
			HashMap<String, String> keys = new HashMap<>();

			String key;
			String keyAsString;
			Aggregate agg = aggregations.get(termsAgg.getName());

			// The terms aggregation comes back as string terms or long terms, depending on the
			// field's type. Both are read through TermsBucketBase, so one loop body serves both.
			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array()
					: agg.lterms().buckets().array();

			for (TermsBucketBase bucket : buckets) {

				// Long keys are turned into their decimal string, so both kinds of key go through
				// the same display-name lookup.
				key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue()
						: String.valueOf(((LongTermsBucket) bucket).key());

				keyAsString = DisplayNamesUtil.getDisplayName(key, request);
				keys.put(keyAsString, key.toUpperCase());

				// Each sub-aggregation is found by the name it was built with. Renaming an
				// aggregation in the builder keeps this lookup consistent only because the same
				// object supplies both names.
				double sumIni = bucket.aggregations().get(sumFirstAgg.getName()).sum().value();

				resultTable.put(keyAsString, tableHeaders[0], sumIni);
				topNSumIni += sumIni;

				double sumRes = bucket.aggregations().get(sumSecondAgg.getName()).sum().value();

				resultTable.put(keyAsString, tableHeaders[1], sumRes);
				topNSumRes += sumRes;

				double sumTotal = bucket.aggregations().get(sumTotalAgg.getName()).sum().value();

				resultTable.put(keyAsString, tableHeaders[2], sumTotal);
				topNSumTotal += sumTotal;

			}

			// Hands the display-name-to-key map back to the caller through the request object.
			request.setKeys(keys);

			// Totals are read by the names of the aggregations added to totalSearchRequestBuilder,
			// not by the names used in the terms search.
			double iniTotal = aggregationsTotal.get(totalIniSumAgg.getName()).sum().value();
			double resTotal = aggregationsTotal.get(totalResSumAgg.getName()).sum().value();
			double totalTotal = aggregationsTotal.get(totalSumAgg.getName()).sum().value();

			// OTHERS
			double iniOthers = iniTotal - topNSumIni;
			// Others is what the totals search found beyond the top-N rows, floored at zero.
			// Example: iniTotal 1000 and topNSumIni 900 give 100; if the rows add up to 1050, the
			// -50 becomes 0.
			iniOthers = iniOthers > 0.0 ? iniOthers : 0.0;

			double resOthers = resTotal - topNSumRes;
			resOthers = resOthers > 0.0 ? resOthers : 0.0;

			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], iniOthers);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], resOthers);
			// The combined column of Others is stored as the raw difference, with no floor at
			// zero.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[2], totalTotal - topNSumTotal);
			// TOTAL
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], iniTotal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], resTotal);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[2], totalTotal);

			return resultTable;
		} catch (NoDataGenericException e) {
			// No-data cases go straight to the caller. Every other failure is logged and then
			// rethrown as the same exception.
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Volume Chart data:", e);
			throw e;
		}
	}

	/**
	 * Builds a six-column table. For Ini, Res and combined it holds an average and a peak, in
	 * tableHeaders[0] to [5] as Ini avg, Ini max, Res avg, Res max, combined avg and combined max,
	 * then Others and Total rows. Averages come from getThroughputValuePerSec on each sum and the
	 * period length; peaks come from getThroughputValue on each max. Each average is then capped
	 * at the peak of the same bucket. order 0 to 3 rank by Ini sum, Ini max, Res sum and Res max,
	 * 5 by combined max, and every other value by combined sum.
	 */
	@Override
	public Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag,
			ElasticIndicesTag indexTotalTag) throws Exception {

		try {

			List<String> indices = getIndices(request.getFromTime(), request.getToTime());

			if (indices.isEmpty()) {
				throw new NoDataGenericException();
			}

			MeasurementUnits dataType = request.getDataType();

			String fieldName = dataType.getColumnName();

			// Length of the requested period in seconds. The same value is used for every average
			// in this method, per row and in total.
			long sample = ElasticTimeUtil.getDurationInSeconds(request.getFromTime(), request.getToTime());

			// Computed once from all indices and given to both builders of this method. getVolume
			// builds without it.
			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));

			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();

			AggregationBuilder8x sumIniAgg = null;
			AggregationBuilder8x maxIniAgg = null;
			AggregationBuilder8x sumResAgg = null;
			AggregationBuilder8x maxResAgg = null;
			AggregationBuilder8x sumTotalAgg = null;
			AggregationBuilder8x maxTotalAgg = null;

			Boolean isOldData=resolveTypeOfData(indices, request.getFromTime(), request.getToTime(),request.getConfigurationType(),request.getExporterIps(),indexTag.getTagName());
			// Six sub-aggregations per terms bucket: sum and max for Ini, Res and the combined
			// fields. The rule that length 2 means two fields and any other length means four
			// fields applies here as in getVolume.
			if (fieldNames.length == 2) {
				sumIniAgg = builder.getNumericIniAggregation(fieldName, AggregationType.SUM, isOldData);
				maxIniAgg = builder.getNumericIniAggregation(fieldName, AggregationType.MAX, isOldData);
				sumResAgg = builder.getNumericResAggregation(fieldName, AggregationType.SUM, isOldData);
				maxResAgg = builder.getNumericResAggregation(fieldName, AggregationType.MAX, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
				maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
			} else {
				sumIniAgg = builder.getNumericTwoIniAggregation(fieldName, AggregationType.SUM, isOldData);
				maxIniAgg = builder.getNumericTwoIniAggregation(fieldName, AggregationType.MAX, isOldData);
				sumResAgg = builder.getNumericTwoResAggregation(fieldName, AggregationType.SUM, isOldData);
				maxResAgg = builder.getNumericTwoResAggregation(fieldName, AggregationType.MAX, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3],
						AggregationType.SUM);
				maxTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3],
						AggregationType.MAX);
			}

			termsSubAggList.add(sumIniAgg);
			termsSubAggList.add(maxIniAgg);
			termsSubAggList.add(sumResAgg);
			termsSubAggList.add(maxResAgg);
			termsSubAggList.add(sumTotalAgg);
			termsSubAggList.add(maxTotalAgg);

			String orderName;

			// order 4 has no case of its own and takes the default, the combined sum, as does any
			// value above 5 or below 0.
			switch (order) {
				case 0 :
					orderName = sumIniAgg.getName();
					break;
				case 1 :
					orderName = maxIniAgg.getName();
					break;
				case 2 :
					orderName = sumResAgg.getName();
					break;
				case 3 :
					orderName = maxResAgg.getName();
					break;
				case 5 :
					orderName = maxTotalAgg.getName();
					break;
				default :
					orderName = sumTotalAgg.getName();
					break;
			}

			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);

			SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);

			// add sum aggregations for all data
			String fieldIni = fieldName + "_init";
			String fieldRes = fieldName + "_resp";

			// The totals search carries six plain aggregations: sum and max for `_init`, `_resp`
			// and the combined value, with no terms bucket around them.
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());

			AggregationBuilder8x totalIniSumAgg = totalBuilder.getNumericAggregation(fieldIni, AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalIniSumAgg.getName(), totalIniSumAgg.getAggregation());

			AggregationBuilder8x totalIniMaxAgg = totalBuilder.getNumericAggregation(fieldIni, AggregationType.MAX);
			totalSearchSourceBuilder.aggregations(totalIniMaxAgg.getName(), totalIniMaxAgg.getAggregation());

			AggregationBuilder8x totalResSumAgg = totalBuilder.getNumericAggregation(fieldRes, AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalResSumAgg.getName(), totalResSumAgg.getAggregation());

			AggregationBuilder8x totalResMaxAgg = totalBuilder.getNumericAggregation(fieldRes, AggregationType.MAX);
			totalSearchSourceBuilder.aggregations(totalResMaxAgg.getName(), totalResMaxAgg.getAggregation());

			AggregationBuilder8x totalSumAgg = null;
			AggregationBuilder8x totalMaxAgg = null;

			// As in getVolume, only the length of totalFieldNames decides between the base column
			// and the `_init` plus `_resp` pair.
			if (totalFieldNames.length == 1) {
				totalSumAgg = totalBuilder.getNumericAggregation(fieldName, AggregationType.SUM);
				totalMaxAgg = totalBuilder.getNumericAggregation(fieldName, AggregationType.MAX);
			} else {
				totalSumAgg = totalBuilder.getNumericAggregation(fieldIni, fieldRes, AggregationType.SUM);
				totalMaxAgg = totalBuilder.getNumericAggregation(fieldIni, fieldRes, AggregationType.MAX);
			}

			totalSearchSourceBuilder.aggregations(totalSumAgg.getName(), totalSumAgg.getAggregation());
			totalSearchSourceBuilder.aggregations(totalMaxAgg.getName(), totalMaxAgg.getAggregation());

			SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchSourceBuilder);

			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();

			MsearchRequest.Builder multiRequest = new MsearchRequest.Builder()
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequestTotal.query())
									.aggregations(searchRequestTotal.aggregations())));

			MsearchResponse<Object> response = client.msearch(multiRequest.build(), Object.class);

			List<MultiSearchResponseItem<Object>> results = response.responses();

			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);

			checkForErrors(firstResponse, secondResponse);

			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();

			if (aggregationsTotal == null || aggregationsTotal.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();

			HashMap<String, String> keys = new HashMap<>();

			Aggregate agg = aggregations.get(termsAgg.getName());

			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array()
					: agg.lterms().buckets().array();

			double topNAvgIni = 0;
			double topNAvgRes = 0;
			double topNAvgTotal = 0;

			// Set when a row's average was lowered to its peak while order selects a sum-based
			// ranking. Elasticsearch ranked the buckets by raw sums, so once that happens the
			// table is re-sorted below.
			boolean hasChosenLowerAvg = false;

			String key;
			String keyAsString;

			for (TermsBucketBase bucket : buckets) {

				key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue()
						: String.valueOf(((LongTermsBucket) bucket).key());

				// Example for one bucket: if the Ini sum converts to an average of 12 and the Ini
				// max to a peak of 10, avgIniPerSec becomes 10. With an average of 8 and a peak of
				// 10 it stays 8.
				double maxIniValue = bucket.aggregations().get(maxIniAgg.getName()).max().value();
				Double maxIniPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxIniValue);

				double sumIni = bucket.aggregations().get(sumIniAgg.getName()).sum().value();
				Double avgIniPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumIni, sample);

				avgIniPerSec = avgIniPerSec > maxIniPerSec ? maxIniPerSec : avgIniPerSec;

				if (avgIniPerSec == maxIniPerSec && order == 0) {
					hasChosenLowerAvg = true;
				}

				// The capped averages are what add up into topNAvgIni, so Others is derived from
				// the same values shown in the rows.
				topNAvgIni += avgIniPerSec;

				double maxResValue = bucket.aggregations().get(maxResAgg.getName()).max().value();
				Double maxResPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxResValue);

				double sumRes = bucket.aggregations().get(sumResAgg.getName()).sum().value();
				Double avgResPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumRes, sample);

				avgResPerSec = avgResPerSec > maxResPerSec ? maxResPerSec : avgResPerSec;

				if (avgResPerSec == maxResPerSec && order == 2) {
					hasChosenLowerAvg = true;
				}

				topNAvgRes += avgResPerSec;

				double maxTotalValue = bucket.aggregations().get(maxTotalAgg.getName()).max().value();
				Double maxTotaPerSec = ElasticIndexUtils.getThroughputValue(dataType, maxTotalValue);

				double sumTotalValue = bucket.aggregations().get(sumTotalAgg.getName()).sum().value();

				Double avgTotalPerSec = ElasticIndexUtils.getThroughputValuePerSec(dataType, sumTotalValue, sample);

				avgTotalPerSec = avgTotalPerSec > maxTotaPerSec ? maxTotaPerSec : avgTotalPerSec;

				if (avgTotalPerSec == maxTotaPerSec && order == 4) {
					hasChosenLowerAvg = true;
				}

				topNAvgTotal += avgTotalPerSec;

				// SET VALUES IN THE TABLE
				keyAsString = DisplayNamesUtil.getDisplayName(key, request);

				keys.put(keyAsString, key.toUpperCase());

				resultTable.put(keyAsString, tableHeaders[0], avgIniPerSec);
				resultTable.put(keyAsString, tableHeaders[1], maxIniPerSec);
				resultTable.put(keyAsString, tableHeaders[2], avgResPerSec);
				resultTable.put(keyAsString, tableHeaders[3], maxResPerSec);
				resultTable.put(keyAsString, tableHeaders[4], avgTotalPerSec);
				resultTable.put(keyAsString, tableHeaders[5], maxTotaPerSec);
			}

			request.setKeys(keys);

			// sortTableResults runs before Others and Total are put in, and the table it returns
			// is used from here on.
			if (hasChosenLowerAvg) {
				resultTable = sortTableResults(resultTable, tableHeaders, order);
			}

			// SET VALUES IN THE TABLE - totalize
			double totalIniMax = aggregationsTotal.get(totalIniMaxAgg.getName()).max().value();
			double totalIniSum = aggregationsTotal.get(totalIniSumAgg.getName()).sum().value();
			double totalResMax = aggregationsTotal.get(totalResMaxAgg.getName()).max().value();
			double totalResSum = aggregationsTotal.get(totalResSumAgg.getName()).sum().value();
			double totalMax = aggregationsTotal.get(totalMaxAgg.getName()).max().value();
			double totalSum = aggregationsTotal.get(totalSumAgg.getName()).sum().value();

			double totalIniMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalIniMax);
			double totalIniAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalIniSum, sample);

			// The totals get the same cap as the rows: the average over the period is limited to
			// the peak from the totals search.
			totalIniAvgValue = totalIniAvgValue > totalIniMaxValue ? totalIniMaxValue : totalIniAvgValue;

			double totalResMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalResMax);
			double totalResAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalResSum, sample);

			totalResAvgValue = totalResAvgValue > totalResMaxValue ? totalResMaxValue : totalResAvgValue;

			double totalMaxValue = ElasticIndexUtils.getThroughputValue(dataType, totalMax);
			double totalAvgValue = ElasticIndexUtils.getThroughputValuePerSec(dataType, totalSum, sample);

			totalAvgValue = totalAvgValue > totalMaxValue ? totalMaxValue : totalAvgValue;

			// OTHERS
			double othersAvgIni = totalIniAvgValue - topNAvgIni;
			// Others averages are the total minus the top-N sum. Ini and Res are floored at zero;
			// the combined column keeps the raw difference.
			othersAvgIni = othersAvgIni > 0.0 ? othersAvgIni : 0.0;

			double othersAvgRes = totalResAvgValue - topNAvgRes;
			othersAvgRes = othersAvgRes > 0.0 ? othersAvgRes : 0.0;

			double othersAvgTotal = totalAvgValue - topNAvgTotal;

			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[0], othersAvgIni);
			// Peak columns of Others hold NaN. A peak of the remaining traffic does not follow
			// from the total peak minus the row peaks, so no number is stored.
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[1], Double.NaN);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[2], othersAvgRes);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[3], Double.NaN);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[4], othersAvgTotal);
			resultTable.put(TableDefaultRows.OTHERS.getName(), tableHeaders[5], Double.NaN);

			// TOTAL
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[0], totalIniAvgValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[1], totalIniMaxValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[2], totalResAvgValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[3], totalResMaxValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[4], totalAvgValue);
			resultTable.put(TableDefaultRows.TOTAL.getName(), tableHeaders[5], totalMaxValue);

			return resultTable;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Throughput Chart data:", e);
			throw e;
		}
	}

	/**
	 * Produces one chart series per top-N key plus a final Others series. Each series maps
	 * date-histogram keys to the Ini peak on its positive side and the Res peak on its negative
	 * side. Terms buckets carry only the aggregation chosen by order, plus a histogram with Ini
	 * and Res max per interval. The totals search holds a single histogram of `_init` and `_resp`
	 * max. At each time key, Others is that total minus the summed top-N values stored at the same
	 * key.
	 */
	@Override
	public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag)
			throws Exception {

		try {

			List<String> indices = getIndices(request.getFromTime(), request.getToTime());

			if (indices.isEmpty()) {
				throw new NoDataGenericException();
			}

			MeasurementUnits dataType = request.getDataType();
			String fieldName = dataType.getColumnName();

			int minSampleInterval = ElasticIndexUtils.getMinimalSample(indices.toArray(new String[0]));

			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();
			List<AggregationBuilder8x> dateSubAggList = new ArrayList<>();

			AggregationBuilder8x maxIniAgg = null;
			AggregationBuilder8x maxResAgg = null;
			AggregationBuilder8x totalMaxAgg = null;

			Boolean isOldData=resolveTypeOfData(indices, request.getFromTime(), request.getToTime(),request.getConfigurationType(),request.getExporterIps(),indexTag.getTagName());
			// Ini and Res max are always built, because the histogram needs them whatever the
			// ranking is.
			if (fieldNames.length == 2) {
				maxIniAgg = builder.getNumericIniAggregation(fieldName, AggregationType.MAX, isOldData);
				maxResAgg = builder.getNumericResAggregation(fieldName, AggregationType.MAX, isOldData);
			} else {
				maxIniAgg = builder.getNumericTwoIniAggregation(fieldName, AggregationType.MAX, isOldData);
				maxResAgg = builder.getNumericTwoResAggregation(fieldName, AggregationType.MAX, isOldData);
			}

			dateSubAggList.add(maxIniAgg);
			dateSubAggList.add(maxResAgg);

			String orderName;

			// Only the ranking aggregation joins termsSubAggList, so each bucket carries that
			// metric and the histogram. Cases 1 and 3 reuse the histogram's max aggregation, case
			// 5 builds a combined max, and 0, 2 and the default build a sum. order 4, like any
			// unlisted value, ranks by the combined sum.
			switch (order) {
				case 0 :
					AggregationBuilder8x sumIniAgg = null;
					if (fieldNames.length == 2) {
						sumIniAgg = builder.getNumericIniAggregation(fieldName, AggregationType.SUM, isOldData);
					} else {
						sumIniAgg = builder.getNumericTwoIniAggregation(fieldName, AggregationType.SUM, isOldData);
					}
					termsSubAggList.add(sumIniAgg);
					orderName = sumIniAgg.getName();
					break;
				case 1 :
					termsSubAggList.add(maxIniAgg);
					orderName = maxIniAgg.getName();
					break;
				case 2 :
					AggregationBuilder8x sumResAgg = null;
					if (fieldNames.length == 2) {
						sumResAgg = builder.getNumericResAggregation(fieldName, AggregationType.SUM, isOldData);
					} else {
						sumResAgg = builder.getNumericTwoResAggregation(fieldName, AggregationType.SUM, isOldData);
					}
					termsSubAggList.add(sumResAgg);
					orderName = sumResAgg.getName();
					break;
				case 3 :
					termsSubAggList.add(maxResAgg);
					orderName = maxResAgg.getName();
					break;
				case 5 :
					if (fieldNames.length == 2) {
						totalMaxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.MAX);
					} else {
						totalMaxAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2],
								fieldNames[3], AggregationType.MAX);
					}
					termsSubAggList.add(totalMaxAgg);
					orderName = totalMaxAgg.getName();
					break;
				default :
					AggregationBuilder8x sumTotalAgg = null;
					if (fieldNames.length == 2) {
						sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
					} else {
						sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2],
								fieldNames[3], AggregationType.SUM);
					}
					termsSubAggList.add(sumTotalAgg);
					orderName = sumTotalAgg.getName();
					break;
			}

			// The histogram wraps the Ini and Res max aggregations, giving per-interval peaks
			// inside every terms bucket. It is added last, after the ranking aggregation.
			AggregationBuilder8x dateHistogramAgg = builder.getDateHistogramAggregation(dateSubAggList);
			termsSubAggList.add(dateHistogramAgg);

			// set terms aggregation
			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);

			SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);

			// The top-N request has already been prepared by this point. The list is emptied and
			// refilled with the totals' max aggregations.
			dateSubAggList.clear();
			// add date histogram for all data
			String fieldIni = fieldName + "_init";
			String fieldRes = fieldName + "_resp";

			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request, minSampleInterval);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());

			AggregationBuilder8x totalMaxIniAggName = null;
			AggregationBuilder8x totalMaxResAggName = null;

			totalMaxIniAggName = totalBuilder.getNumericAggregation(fieldIni, AggregationType.MAX);
			dateSubAggList.add(totalMaxIniAggName);

			totalMaxResAggName = totalBuilder.getNumericAggregation(fieldRes, AggregationType.MAX);
			dateSubAggList.add(totalMaxResAggName);

			AggregationBuilder8x totalHistogramAgg = totalBuilder.getDateHistogramAggregation(dateSubAggList);

			totalSearchSourceBuilder.aggregations(totalHistogramAgg.getName(), totalHistogramAgg.getAggregation());

			SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchSourceBuilder);

			ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();

			MsearchRequest.Builder multiRequest = new MsearchRequest.Builder()
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequestTotal.query())
									.aggregations(searchRequestTotal.aggregations())));

			MsearchResponse<Object> response = client.msearch(multiRequest.build(), Object.class);

			List<MultiSearchResponseItem<Object>> results = response.responses();

			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);

			checkForErrors(firstResponse, secondResponse);

			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();

			if (aggregationsTotal == null || aggregationsTotal.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			Aggregate agg = aggregations.get(termsAgg.getName());

			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array()
					: agg.lterms().buckets().array();
			List<NetflowExporterDateHistogramBucket> list = new ArrayList<NetflowExporterDateHistogramBucket>();

			// Collects the values of every top-N series per histogram key, to be subtracted for
			// Others. It is not added to the returned list.
			NetflowExporterDateHistogramBucket topNCount = new NetflowExporterDateHistogramBucket();
			topNCount.setName("topN");

			String key;

			for (TermsBucketBase bucket : buckets) {

				key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue()
						: String.valueOf(((LongTermsBucket) bucket).key());

				NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();

				String bucketName = key;

				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
				// Description is upper-cased; the name keeps the case returned by getDisplayName.
				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				// Both colour lookups pass the same arguments, one for the positive side and one
				// for the negative side.
				result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));
				result.setNegativeColor(ColorsUtil.getColor(bucketName, result.getName(), request));

				DateHistogramAggregate histogram = bucket.aggregations().get(dateHistogramAgg.getName())
						.dateHistogram();

				String keyHistogram;

				for (DateHistogramBucket histogramBucket : histogram.buckets().array()) {

					// The formatted histogram key is what matches a top-N point with the Others
					// point for the same time.
					keyHistogram = histogramBucket.keyAsString();

					// The per-interval Ini peak goes through getThroughputValue and is added to
					// both this series and topNCount, so topNCount ends up holding the sum over
					// all rows at each key.
					double avgIni = histogramBucket.aggregations().get(maxIniAgg.getName()).max().value();
					double iniValue = ElasticIndexUtils.getThroughputValue(dataType, avgIni);

					result.addToPositiveMap(keyHistogram, iniValue);
					topNCount.addToPositiveMap(keyHistogram, iniValue);

					double avgRes = histogramBucket.aggregations().get(maxResAgg.getName()).max().value();
					double resValue = ElasticIndexUtils.getThroughputValue(dataType, avgRes);

					result.addToNegativeMap(keyHistogram, resValue);
					topNCount.addToNegativeMap(keyHistogram, resValue);
				}
				list.add(result);
			}

			DateHistogramAggregate totalHistogram = aggregationsTotal.get(totalHistogramAgg.getName())
					.dateHistogram();

			NetflowExporterDateHistogramBucket others = new NetflowExporterDateHistogramBucket();
			String othersName = TableDefaultRows.OTHERS.getName();

			others.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			others.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			others.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			others.setNegativeColor(ColorsUtil.getColor(othersName, othersName, request));

			// Others is built from the totals histogram's own keys. A key that appears only in
			// top-N histograms gets no Others point.
			for (DateHistogramBucket bucket : totalHistogram.buckets().array()) {

				key = bucket.keyAsString();

				double totalIni = bucket.aggregations().get(totalMaxIniAggName.getName()).max().value();
				double totalIniValue = ElasticIndexUtils.getThroughputValue(dataType, totalIni);
				double topNPositiveValue = topNCount.getPositiveAbsVal(key);
				// Example: if the totals histogram gives 100 at a key and topNCount holds 70
				// there, Others gets 30. The difference is stored as it is, with no floor at zero.
				double othersPositiveValue = totalIniValue - topNPositiveValue;

				others.addToPositiveMap(key, othersPositiveValue);

				double totalRes = bucket.aggregations().get(totalMaxResAggName.getName()).max().value();
				double totalResValue = ElasticIndexUtils.getThroughputValue(dataType, totalRes);
				double topNNegativeValue = topNCount.getNegativeAbsVal(key);
				double othersNegativeValue = totalResValue - topNNegativeValue;

				others.addToNegativeMap(key, othersNegativeValue);

			}

			list.add(others);

			return list;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Throughput Chart data:", e);
			throw e;
		}

	}

	/**
	 * Returns one volume bucket per top-N key, with the Ini sum as its positive value and the Res
	 * sum as its negative value, followed by an Others bucket. order 0 ranks by the Ini sum, 1 by
	 * the Res sum, and any other value by the combined sum. Values are cast to long, which drops
	 * fractions: a sum of 1234.9 is stored as 1234.
	 */
	@Override
	public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames,
			String[] totalFieldNames, int order, ElasticIndicesTag indexTag, ElasticIndicesTag indexTotalTag)
			throws Exception {

		try {

			List<String> indices = getIndices(request.getFromTime(), request.getToTime());

			if (indices.size() == 0) {
				throw new NoDataGenericException();
			}

			MeasurementUnits dataType = request.getDataType();
			String fieldName = dataType.getColumnName();

			NetflowAggregationBuilder8x builder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder searchSourceBuilder = builder.setQuery(indexTag.getTagName());

			List<AggregationBuilder8x> termsSubAggList = new ArrayList<>();

			AggregationBuilder8x sumIniAgg = null;
			AggregationBuilder8x sumResAgg = null;
			AggregationBuilder8x sumTotalAgg = null;

			Boolean isOldData=resolveTypeOfData(indices, request.getFromTime(), request.getToTime(),request.getConfigurationType(),request.getExporterIps(),indexTag.getTagName());
			// The same field-name rule as the other loaders: two names select the two-field
			// builders, any other length needs four.
			if (fieldNames.length == 2) {
				sumIniAgg = builder.getNumericIniAggregation(fieldName, AggregationType.SUM, isOldData);
				sumResAgg = builder.getNumericResAggregation(fieldName, AggregationType.SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], AggregationType.SUM);
			} else {
				sumIniAgg = builder.getNumericTwoIniAggregation(fieldName, AggregationType.SUM, isOldData);
				sumResAgg = builder.getNumericTwoResAggregation(fieldName, AggregationType.SUM, isOldData);
				sumTotalAgg = builder.getNumericAggregation(fieldNames[0], fieldNames[1], fieldNames[2], fieldNames[3],
						AggregationType.SUM);
			}

			termsSubAggList.add(sumIniAgg);
			termsSubAggList.add(sumResAgg);
			termsSubAggList.add(sumTotalAgg);

			String orderName = null;

			switch (order) {
				case 0 :
					orderName = sumIniAgg.getName();
					break;
				case 1 :
					orderName = sumResAgg.getName();
					break;
				default :
					orderName = sumTotalAgg.getName();
					break;
			}

			AggregationBuilder8x termsAgg = builder.setTermsAggregation(searchSourceBuilder, termsSubAggList, orderName);

			SearchRequest searchRequest = prepareSearchRequest(indices, searchSourceBuilder);

			// add sum aggregations for all data
			String fieldNameIni = fieldName + "_init";
			String fieldNameRes = fieldName + "_resp";

			// The totals search here needs only the `_init` and `_resp` sums. They are matched
			// against the top-N sums to form Others.
			NetflowAggregationBuilder8x totalBuilder = new NetflowAggregationBuilder8x(request);
			SearchRequest.Builder totalSearchSourceBuilder = totalBuilder.setQuery(indexTotalTag.getTagName());

			AggregationBuilder8x totalIniSumAgg = totalBuilder.getNumericAggregation(fieldNameIni,
					AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalIniSumAgg.getName(), totalIniSumAgg.getAggregation());

			AggregationBuilder8x totalResSumAgg = totalBuilder.getNumericAggregation(fieldNameRes,
					AggregationType.SUM);
			totalSearchSourceBuilder.aggregations(totalResSumAgg.getName(), totalResSumAgg.getAggregation());

			SearchRequest searchRequestTotal = prepareSearchRequest(indices, totalSearchSourceBuilder);

			ElasticsearchClient client8x = ElasticConnectionProvider.ecpInstance.getClient8x();

			MsearchRequest.Builder msearchBuilder = new MsearchRequest.Builder()
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequest.query())
									.aggregations(searchRequest.aggregations())))
					.searches(s -> s.header(h -> h.index(indices))
							.body(b -> b.query(searchRequestTotal.query())
									.aggregations(searchRequestTotal.aggregations())));

			MsearchResponse<Object> response = client8x.msearch(msearchBuilder.build(), Object.class);

			List<MultiSearchResponseItem<Object>> results = response.responses();

			MultiSearchResponseItem<Object> firstResponse = results.get(0);
			MultiSearchResponseItem<Object> secondResponse = results.get(1);

			checkForErrors(firstResponse, secondResponse);

			Map<String, Aggregate> aggregations = firstResponse.result().aggregations();
			Map<String, Aggregate> aggregationsTotal = secondResponse.result().aggregations();

			if (aggregationsTotal == null || aggregationsTotal.size() == 0) {
				throw new NoDataGenericException("There is no data in database for this period of time.");
			}

			List<NetflowExporterVolumeBucket> list = new ArrayList<NetflowExporterVolumeBucket>();

			double totalPositive = 0;
			double totalNegative = 0;

			Aggregate agg = aggregations.get(termsAgg.getName());

			List<? extends TermsBucketBase> buckets = agg.isSterms() ? agg.sterms().buckets().array()
					: agg.lterms().buckets().array();

			String key;
			for (TermsBucketBase bucket : buckets) {

				NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();

				key = agg.isSterms() ? ((StringTermsBucket) bucket).key().stringValue()
						: String.valueOf(((LongTermsBucket) bucket).key());

				String bucketName = key;

				result.setName(DisplayNamesUtil.getDisplayName(bucketName, request));
				result.setDescription(DisplayNamesUtil.getDescription(bucketName, request).toUpperCase());
				result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), request));
				result.setNegativeColor(ColorsUtil.getColor(bucketName, result.getName(), request));

				double sumIni = bucket.aggregations().get(sumIniAgg.getName()).sum().value();

				// The cast applies only to the stored value. totalPositive accumulates the uncast
				// double, so fractions still count toward Others.
				result.setPositiveValue((long) sumIni);
				totalPositive += sumIni;

				double sumRes = bucket.aggregations().get(sumResAgg.getName()).sum().value();
				result.setNegativeValue((long) sumRes);
				totalNegative += sumRes;

				list.add(result);
			}

			double totalSumIni = aggregationsTotal.get(totalIniSumAgg.getName()).sum().value();
			double totalSumRes = aggregationsTotal.get(totalResSumAgg.getName()).sum().value();

			NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
			String othersName = TableDefaultRows.OTHERS.getName();

			result.setName(DisplayNamesUtil.getDisplayName(othersName, request));
			result.setDescription(DisplayNamesUtil.getDescription(othersName, request).toUpperCase());
			result.setPositiveColor(ColorsUtil.getColor(othersName, othersName, request));
			result.setNegativeColor(ColorsUtil.getColor(othersName, othersName, request));
			// Others is the total minus the uncast top-N sums, then truncated. Example:
			// totalSumIni 5000.0 and totalPositive 4200.6 give 799.4, stored as 799. No floor at
			// zero is applied.
			result.setPositiveValue((long) (totalSumIni - totalPositive));
			result.setNegativeValue((long) (totalSumRes - totalNegative));

			list.add(result);

			return list;
		} catch (NoDataGenericException e) {
			throw e;
		} catch (Exception e) {
			logger.error("Error while retriving Elastic Ini/Res Volume Chart data:", e);
			throw e;
		}

	}
	
	/**
	 * Returns true when at least one document matches all of these: inside the range, for the
	 * first ip, tenant id "1" and indexTag, with none of bytes_init, bytes_resp, pack_init,
	 * pack_resp, flow_init or flow_resp. The loaders pass the result on as isOldData. An
	 * IOException is logged and yields false; any other exception propagates. configurationType
	 * must be non-null, and ips must hold at least one element, since ips.get(0) is read.
	 */
	public Boolean resolveTypeOfData(List<String> indices, String from, String to,
			ConfigurationType configurationType, List<String> ips,String indexTag) {
		Boolean isOldDataPresentInTheResult = false;
		String device = "";
		
		// Exporter and Interface configurations both filter on the exporter field.
		if (configurationType.getDisplayName().equalsIgnoreCase("Exporter")) {
			device = "exporter";
		} else if (configurationType.getDisplayName().equalsIgnoreCase("Interface")) {
			device = "exporter";
		}
		
		// Copied into a final local so the query lambdas below can capture it.
		final String dev = device;

		// Parsing and re-formatting with the same formatter normalizes both bounds. It throws
		// DateTimeParseException when from or to does not match that formatter.
		LocalDateTime time = LocalDateTime.parse(from, ElasticTimeUtil.formatter);
		String timeFrom = time.format(ElasticTimeUtil.formatter);
		
		time = LocalDateTime.parse(to, ElasticTimeUtil.formatter);
		String timeTo = time.format(ElasticTimeUtil.formatter);
		
		// The range filter states the pattern yyyy-MM-dd'T'HH:mm:ss, so the strings formatted
		// above must fit that pattern for Elasticsearch to accept the bounds.
		SearchRequest searchRequest = SearchRequest
				  .of(root -> root.index(indices)
				        .query(BoolQuery.of(bq -> bq
				                .filter(c ->c.range(f -> f
				                		.field("time")
				                		.from(timeFrom)
				                		.to(timeTo)
				                		.format("yyyy-MM-dd'T'HH:mm:ss")
				                		))
				        		.filter(c -> c.term(f -> f
				        				.field(dev)
				        				.value(ips.get(0))
				        			))
				        		.filter(c -> c.term(f -> f
				        				.field(IndexFields.TENANT_ID.getFieldName())
				        				.value("1")
				        			))
				        		.filter(c -> c.term(f -> f
				        				.field(IndexFields.INDEX_TAG.getFieldName())
				        				.value(indexTag)
				        			))
				        		.mustNot(c -> c.exists(f -> f
										.field("bytes_init")
				        				))
				        		.mustNot(c -> c.exists(f -> f
				        				.field("bytes_resp")
				        				))
				        		.mustNot(c -> c.exists(f -> f
				        				.field("pack_init")
				        				))
				        		.mustNot(c -> c.exists(f -> f
				        				.field("pack_resp")
				        				))
				        		.mustNot(c -> c.exists(f -> f
				        				.field("flow_init")
				        				))
				        		.mustNot(c -> c.exists(f -> f
				        				.field("flow_resp")
				        				))
				                )._toQuery()
				        )
				  );

				ElasticsearchClient client = ElasticConnectionProvider.ecpInstance.getClient8x();
				try {
					SearchResponse<Object> searchResponse = client.search(searchRequest, Object.class);
					// Only the hit total is inspected. A null hits or total object leaves the flag
					// false, as does a total of zero.
					if (searchResponse.hits()!=null && searchResponse.hits().total()!=null && searchResponse.hits().total().value()!=0) {
					      
						//if the result is greater than 0 then old type of index contributed to result
						isOldDataPresentInTheResult=true;
					}
				} catch (IOException e) {
					logger.error("Error while resolving type of data  in IniResLoader: ",e);
				}
				catch(Exception e) {
					// Exceptions other than IOException are rethrown unchanged, so only IO
					// failures quietly produce false.
					throw e;
				}
				
				return isOldDataPresentInTheResult;
	}

}
