/*
 * Answers report requests that compare two field groups, a first and a second, per bucket,
 * together with their combination. Each of the four public methods builds two Elasticsearch
 * searches over the indices for the request's time range: a terms search that yields the top
 * buckets with per-bucket sums or maxima, and a whole-scope search with no bucketing that yields
 * overall totals. Both searches are sent in one multi-search call. Each method then derives an
 * OTHERS row or series as the scope total minus what the top buckets account for. The table
 * methods also store a display-name to raw-key map on the RestRequest. An empty index list or null
 * total aggregations raise NoDataGenericException, while other failures are logged and rethrown.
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
import rs.zendenix.icmynet.elastic.TrafficType;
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
 * Loader subclass for requests whose fields come in two groups: either exactly two fields, one per
 * group, or four fields where indices 0 and 1 form the first group and 2 and 3 the second.
 * getIndex, getSearchRequest and sortTableResults are not declared here, so they come from the
 * parent class.
 */
public class TwoFieldsLoader extends Loader {

    /**
     * Used by every method only to log unexpected failures just before they are rethrown.
     */
    private static Logger logger = LogManager.getLogger(TwoFieldsLoader.class);

    /**
     * Builds a table with one row per top bucket plus OTHERS and TOTAL rows. Its three columns,
     * taken from headers[0], headers[1] and headers[2], hold the first-group sum, the second-group
     * sum and the combined sum, so headers needs at least three entries. order picks the ranking
     * column by that same index, and any value other than 0 or 1 ranks by the combined sum.
     */
    @Override
    public Table<String, TableHeaders, Double> getVolume(RestRequest restRequest, String[] fields, String[] totalFields, int order, TableHeaders[] headers, ElasticIndicesTag indexTag, ElasticIndicesTag totalIndexTag) throws Exception {
        try {
            // The index list depends only on the request's time range. With no index for the range
            // there is nothing to query, so the method stops with NoDataGenericException before
            // any request is built.
            String[] indices = getIndex(restRequest.getFromTime(), restRequest.getToTime());
            if (ArrayUtils.isEmpty(indices)) {
                throw new NoDataGenericException();
            }
            // setQuery filters by indexTag and returns the search source, and setTermsAggregation
            // attaches the bucketing terms aggregation to that same source. Sub-aggregations added
            // to termsAggBuilder later are therefore sent along with this search.
            NetflowAggregationBuilder builder = new NetflowAggregationBuilder(restRequest);
            SearchSourceBuilder sourceBuilder = builder.setQuery(indexTag.getTagName());
            TermsAggregationBuilder termsAggBuilder = builder.setTermsAggregation(sourceBuilder);

            AggregationBuilder sumFirstAggBuilder;
            AggregationBuilder sumSecondAggBuilder;
            AggregationBuilder sumTotalAggBuilder;

            // fields.length selects the layout. Exactly two fields means one field per group. Any
            // other length takes the else branch, which reads fields[0] through fields[3], so a
            // length of 1 or 3 throws ArrayIndexOutOfBoundsException, which is logged and rethrown
            // below.
            if (fields.length == 2) {
                sumFirstAggBuilder = builder.getNumericAggregation(fields[0], AggregationType.SUM);
                sumSecondAggBuilder = builder.getNumericAggregation(fields[1], AggregationType.SUM);
                sumTotalAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
            } else {
                sumFirstAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
                sumSecondAggBuilder = builder.getNumericAggregation(fields[2], fields[3], AggregationType.SUM);
                sumTotalAggBuilder = builder.getNumericAggregation(fields[0], fields[1], fields[2], fields[3], AggregationType.SUM);
            }

            // All three sums are registered under the terms aggregation so every bucket carries
            // them, and the ordering call can refer to them by name.
            termsAggBuilder.subAggregation(sumFirstAggBuilder);
            termsAggBuilder.subAggregation(sumSecondAggBuilder);
            termsAggBuilder.subAggregation(sumTotalAggBuilder);

            // The order code matches the header column. For example, order 1 ranks buckets by the
            // second-group sum that ends up in headers[1].
            switch (order) {
                case 0:
                    builder.setOrderAggregation(sumFirstAggBuilder.getName(), termsAggBuilder);
                    break;
                case 1:
                    builder.setOrderAggregation(sumSecondAggBuilder.getName(), termsAggBuilder);
                    break;
                default:
                    builder.setOrderAggregation(sumTotalAggBuilder.getName(), termsAggBuilder);
                    break;
            }

            // The top-N search and the totals search are built over the same index list, so both
            // cover the same time range.
            SearchRequest request = getSearchRequest(indices);
            request.source(sourceBuilder);

            // A second builder queries the totalIndexTag scope without terms bucketing, so its
            // sums cover the whole scope for the range, not just the listed buckets.
            NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(restRequest);
            SearchSourceBuilder totalSourceBuilder = totalBuilder.setQuery(totalIndexTag.getTagName());
            AggregationBuilder totalFirstSumAggBuilder;
            AggregationBuilder totalSecondSumAggBuilder;

            // With a single total field, or with SRCDST traffic where both fields are summed into
            // one aggregation, the second reference points at the first aggregation, so both total
            // columns read the same sum. Otherwise each total field gets its own sum.
            if (totalFields.length == 1) {
                totalFirstSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstSumAggBuilder);
                totalSecondSumAggBuilder = totalFirstSumAggBuilder;
            } else if (restRequest.getTrafficType() == TrafficType.SRCDST) {
                totalFirstSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], totalFields[1], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstSumAggBuilder);
                totalSecondSumAggBuilder = totalFirstSumAggBuilder;
            } else {
                totalFirstSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstSumAggBuilder);
                totalSecondSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[1], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalSecondSumAggBuilder);
            }

            SearchRequest totalRequest = getSearchRequest(indices);
            totalRequest.source(totalSourceBuilder);

            // Both searches go out in one msearch call, and the responses come back in the order
            // they were added. That is why item 0 is read as the top-N result and item 1 as the
            // totals.
            RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
            MultiSearchRequest multiSearchRequest = new MultiSearchRequest();
            multiSearchRequest.add(request).add(totalRequest);

            MultiSearchResponse multiSearchResponse = client.msearch(multiSearchRequest, RequestOptions.DEFAULT);

            MultiSearchResponse.Item firstResponse = multiSearchResponse.getResponses()[0];
            MultiSearchResponse.Item secondResponse = multiSearchResponse.getResponses()[1];

            // A failed item inside the multi-search does not make msearch throw, so each item is
            // checked here and its failure is wrapped in ElasticDatabaseGenericException.
            if (firstResponse.getFailureMessage() != null) {
                throw new ElasticDatabaseGenericException(firstResponse.getFailure());
            }
            if (secondResponse.getFailureMessage() != null) {
                throw new ElasticDatabaseGenericException(secondResponse.getFailure());
            }

            Aggregations aggregations = firstResponse.getResponse().getAggregations();
            Aggregations aggregationsTotal = secondResponse.getResponse().getAggregations();
            // Only the totals response is checked for null aggregations; null ends the call with
            // NoDataGenericException.
            if (aggregationsTotal == null) {
                throw new NoDataGenericException("There is no data in database for this period of time.");
            }

            // Maps each row's display name to the raw bucket key in upper case. It is filled
            // during the loop and handed to restRequest through setKeys afterwards.
            HashMap<String, String> keysMap = new HashMap<>();

            // The terms result is looked up by the builder's name, the same name the ordering call
            // used, so renaming inside the builder stays consistent.
            Terms terms = aggregations.get(termsAggBuilder.getName());
            List<? extends Terms.Bucket> buckets = terms.getBuckets();

            // Running sums over the top buckets, later subtracted from the scope totals to form
            // the OTHERS row.
            double topNFirst = 0;
            double topNSecond = 0;
            double topNTotal = 0;

            Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
            for (Terms.Bucket bucket : buckets) {
                // Rows are keyed by display name. If two bucket keys map to the same display name,
                // they share one row and the later bucket's values overwrite the earlier ones,
                // while the running sums still include both.
                String bucketName = DisplayNamesUtil.getDisplayName(bucket.getKeyAsString(), restRequest);
                keysMap.put(bucketName, String.valueOf(bucket.getKey()).toUpperCase());

                ParsedSum valueFirstSum = bucket.getAggregations().get(sumFirstAggBuilder.getName());
                topNFirst += valueFirstSum.value();

                ParsedSum valueSecondSum = bucket.getAggregations().get(sumSecondAggBuilder.getName());
                topNSecond += valueSecondSum.value();

                ParsedSum valueSum = bucket.getAggregations().get(sumTotalAggBuilder.getName());
                topNTotal += valueSum.value();

                // Each bucket fills the three columns in header order, so headers[i] must describe
                // the i-th sum.
                resultTable.put(bucketName, headers[0], valueFirstSum.value());
                resultTable.put(bucketName, headers[1], valueSecondSum.value());
                resultTable.put(bucketName, headers[2], valueSum.value());
            }
            restRequest.setKeys(keysMap);

            // Because of the aliasing above, totalFirstByte and totalSecondByte can be the same
            // aggregation. totalValue is their sum in every case.
            Sum totalFirstByte = aggregationsTotal.get(totalFirstSumAggBuilder.getName());
            Sum totalSecondByte = aggregationsTotal.get(totalSecondSumAggBuilder.getName());
            double totalFirstValue = totalFirstByte.value();
            double totalSecondValue = totalSecondByte.value();
            double totalValue = totalFirstValue + totalSecondValue;

            // OTHERS is whatever the totals hold beyond the listed buckets. For example, totals of
            // 1000 and 600 against top-N sums of 700 and 450 give 300 and 150; the combined OTHERS
            // is 1600 minus the summed combined values of the buckets.
            double othersFirstValue = totalFirstValue - topNFirst;
            double othersSecondValue = totalSecondValue - topNSecond;
            double othersTotalValue = totalValue - topNTotal;

            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[0], othersFirstValue);
            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[1], othersSecondValue);
            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[2], othersTotalValue);

            // The TOTAL row carries the scope totals from which OTHERS was derived.
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[0], totalFirstValue);
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[1], totalSecondValue);
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[2], totalValue);

            return resultTable;
        } catch (NoDataGenericException nde) {
            throw nde;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Volume table data:", e);
            throw e;
        }
    }

    /**
     * Builds a six-column table over headers[0] to headers[5]: first-group average and maximum,
     * second-group average and maximum, combined average and maximum. It has one row per top
     * bucket plus OTHERS and TOTAL. Averages come from sums together with the request duration and
     * are capped by the matching maximum. order uses the same column index, and 4 or any unlisted
     * value falls to the combined average.
     */
    @Override
    public Table<String, TableHeaders, Double> getThroughput(RestRequest restRequest, String[] fields, String[] totalFields, int order, TableHeaders[] headers, ElasticIndicesTag indexTag, ElasticIndicesTag totalIndexTag) throws Exception {
        try {
            String[] indices = getIndex(restRequest.getFromTime(), restRequest.getToTime());
            if (ArrayUtils.isEmpty(indices)) {
                throw new NoDataGenericException();
            }
            // type is the requested unit and is applied to every converted value below. duration
            // is the range length in seconds and is used only to turn sums into average values.
            MeasurementUnits type = restRequest.getDataType();
            long duration = ElasticTimeUtil.getDurationInSeconds(restRequest.getFromTime(), restRequest.getToTime());
            // The smallest sample across the selected indices is passed to both builders, so the
            // top-N search and the totals search are built with the same sample.
            int sample = ElasticIndexUtils.getMinimalSample(indices);

            NetflowAggregationBuilder builder = new NetflowAggregationBuilder(restRequest, sample);
            SearchSourceBuilder sourceBuilder = builder.setQuery(indexTag.getTagName());
            TermsAggregationBuilder termsAggBuilder = builder.setTermsAggregation(sourceBuilder);

            AggregationBuilder firstAvgAggBuilder;
            AggregationBuilder firstMaxAggBuilder;
            AggregationBuilder secondAvgAggBuilder;
            AggregationBuilder secondMaxAggBuilder;
            AggregationBuilder totalAvgAggBuilder;
            AggregationBuilder totalMaxAggBuilder;

            // Each group gets a SUM, used for its average column and for ordering, and a MAX for
            // its peak column. The four-field layout pairs the fields as in getVolume.
            if (fields.length == 2) {
                firstAvgAggBuilder = builder.getNumericAggregation(fields[0], AggregationType.SUM);
                firstMaxAggBuilder = builder.getNumericAggregation(fields[0], AggregationType.MAX);
                secondAvgAggBuilder = builder.getNumericAggregation(fields[1], AggregationType.SUM);
                secondMaxAggBuilder = builder.getNumericAggregation(fields[1], AggregationType.MAX);
                totalAvgAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
                totalMaxAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.MAX);
            } else {
                firstAvgAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
                firstMaxAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.MAX);
                secondAvgAggBuilder = builder.getNumericAggregation(fields[2], fields[3], AggregationType.SUM);
                secondMaxAggBuilder = builder.getNumericAggregation(fields[2], fields[3], AggregationType.MAX);
                totalAvgAggBuilder = builder.getNumericAggregation(fields[0], fields[1], fields[2], fields[3], AggregationType.SUM);
                totalMaxAggBuilder = builder.getNumericAggregation(fields[0], fields[1], fields[2], fields[3], AggregationType.MAX);
            }

            termsAggBuilder.subAggregation(firstAvgAggBuilder);
            termsAggBuilder.subAggregation(firstMaxAggBuilder);
            termsAggBuilder.subAggregation(secondAvgAggBuilder);
            termsAggBuilder.subAggregation(secondMaxAggBuilder);
            termsAggBuilder.subAggregation(totalAvgAggBuilder);
            termsAggBuilder.subAggregation(totalMaxAggBuilder);

            // The codes line up with the header columns: 0 first sum, 1 first max, 2 second sum, 3
            // second max, 5 combined max. 4 and every other value order by the combined sum.
            switch (order) {
                case 0:
                    builder.setOrderAggregation(firstAvgAggBuilder.getName(), termsAggBuilder);
                    break;
                case 1:
                    builder.setOrderAggregation(firstMaxAggBuilder.getName(), termsAggBuilder);
                    break;
                case 2:
                    builder.setOrderAggregation(secondAvgAggBuilder.getName(), termsAggBuilder);
                    break;
                case 3:
                    builder.setOrderAggregation(secondMaxAggBuilder.getName(), termsAggBuilder);
                    break;
                case 5:
                    builder.setOrderAggregation(totalMaxAggBuilder.getName(), termsAggBuilder);
                    break;
                default:
                    builder.setOrderAggregation(totalAvgAggBuilder.getName(), termsAggBuilder);
                    break;
            }

            // Built over the same indices as the totals search below, both with the same sample.
            SearchRequest request = getSearchRequest(indices);
            request.source(sourceBuilder);

            NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(restRequest, sample);
            SearchSourceBuilder totalSourceBuilder = totalBuilder.setQuery(totalIndexTag.getTagName());
            AggregationBuilder totalFirstAvgAggBuilder;
            AggregationBuilder totalSecondAvgAggBuilder;
            AggregationBuilder totalFirstMaxAggBuilder;
            AggregationBuilder totalSecondMaxAggBuilder;

            // The same three cases as in getVolume, but each case needs a sum for the average and
            // a max for the peak. The single-field and SRCDST cases alias the second pair to the
            // first pair.
            if (totalFields.length == 1) {
                totalFirstAvgAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstAvgAggBuilder);
                totalSecondAvgAggBuilder = totalFirstAvgAggBuilder;

                totalFirstMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.MAX);
                totalSourceBuilder.aggregation(totalFirstMaxAggBuilder);
                totalSecondMaxAggBuilder = totalFirstMaxAggBuilder;
            } else if (restRequest.getTrafficType() == TrafficType.SRCDST) {
                totalFirstAvgAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], totalFields[1], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstAvgAggBuilder);
                totalSecondAvgAggBuilder = totalFirstAvgAggBuilder;

                totalFirstMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], totalFields[1], AggregationType.MAX);
                totalSourceBuilder.aggregation(totalFirstMaxAggBuilder);
                totalSecondMaxAggBuilder = totalFirstMaxAggBuilder;
            } else {
                totalFirstAvgAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstAvgAggBuilder);
                totalSecondAvgAggBuilder = totalBuilder.getNumericAggregation(totalFields[1], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalSecondAvgAggBuilder);

                totalFirstMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.MAX);
                totalSourceBuilder.aggregation(totalFirstMaxAggBuilder);
                totalSecondMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[1], AggregationType.MAX);
                totalSourceBuilder.aggregation(totalSecondMaxAggBuilder);
            }

            SearchRequest totalRequest = getSearchRequest(indices);
            totalRequest.source(totalSourceBuilder);

            RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
            MultiSearchRequest multiSearchRequest = new MultiSearchRequest();
            multiSearchRequest.add(request).add(totalRequest);

            MultiSearchResponse multiSearchResponse = client.msearch(multiSearchRequest, RequestOptions.DEFAULT);

            MultiSearchResponse.Item firstResponse = multiSearchResponse.getResponses()[0];
            MultiSearchResponse.Item secondResponse = multiSearchResponse.getResponses()[1];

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

            HashMap<String, String> keysMap = new HashMap<>();

            // Buckets arrive in the server-side order chosen above, which ranks by raw sums or
            // maxima before any capping.
            Terms terms = aggregations.get(termsAggBuilder.getName());
            List<? extends Terms.Bucket> buckets = terms.getBuckets();

            double topNAvgFirst = 0;
            double topNAvgSecond = 0;
            double topNAvgTotal = 0;

            // Set when an average that equals its maximum, whether capped or already equal,
            // belongs to the ordering column (order 0, 2 or 4). It triggers a re-sort after the
            // loop.
            boolean isAvgOrdered = false;

            // One flag per average column for the current bucket, reset at the start of each
            // iteration. A row is dropped only when all three averages are NaN.
            boolean isNAN[] = new boolean[3];

            Table<String, TableHeaders, Double> resultTable = HashBasedTable.create();
            for (Terms.Bucket bucket : buckets) {
                isNAN[2] = false;
                isNAN[1] = false;
                isNAN[0] = false;

                String bucketName = DisplayNamesUtil.getDisplayName(bucket.getKeyAsString(), restRequest);
                keysMap.put(bucketName, String.valueOf(bucket.getKey()).toUpperCase());

                Max maxSrcAgg = bucket.getAggregations().get(firstMaxAggBuilder.getName());
                // The peak is converted to the requested unit before the comparison, so the cap
                // and the average are compared in the same unit.
                Double maxSrc = ElasticIndexUtils.getThroughputValue(type, maxSrcAgg.value());
                Sum srcSumAgg = bucket.getAggregations().get(firstAvgAggBuilder.getName());
                // The sum and the request duration are converted into the average. A NaN result is
                // kept in the row as is but left out of the top-N running sum.
                Double srcThroughput = ElasticIndexUtils.getThroughputValuePerSec(type, srcSumAgg.getValue(), duration);

                if (!srcThroughput.isNaN()) {
                    // The average is capped at the peak. An average of 120 against a maximum of
                    // 100 is stored as 100, and the capped value is what feeds the OTHERS
                    // subtraction.
                    srcThroughput = srcThroughput > maxSrc ? maxSrc : srcThroughput;
                    topNAvgFirst += srcThroughput;
                    if (srcThroughput == maxSrc && order == 0) {
                        isAvgOrdered = true;
                    }
                } else {
                    isNAN[0] = true;
                }

                // The second group follows the same convert, cap and accumulate steps, and only
                // order 2 can set the re-sort flag here.
                Max maxDstAgg = bucket.getAggregations().get(secondMaxAggBuilder.getName());
                Double maxDst = ElasticIndexUtils.getThroughputValue(type, maxDstAgg.value());
                Sum dstSumAgg = bucket.getAggregations().get(secondAvgAggBuilder.getName());
                Double dstThroughput = ElasticIndexUtils.getThroughputValuePerSec(type, dstSumAgg.getValue(), duration);

                if (!dstThroughput.isNaN()) {
                    dstThroughput = dstThroughput > maxDst ? maxDst : dstThroughput;
                    topNAvgSecond += dstThroughput;
                    if (dstThroughput == maxDst && order == 2) {
                        isAvgOrdered = true;
                    }
                } else {
                    isNAN[1] = true;
                }

                // The combined values repeat the pattern, and order 4 is the code that marks them
                // for re-sorting.
                Max maxTotalAgg = bucket.getAggregations().get(totalMaxAggBuilder.getName());
                Double maxTotal = ElasticIndexUtils.getThroughputValue(type, maxTotalAgg.value());
                Sum totalSumAgg = bucket.getAggregations().get(totalAvgAggBuilder.getName());
                Double totalThroughput = ElasticIndexUtils.getThroughputValuePerSec(type, totalSumAgg.getValue(), duration);

                if (!totalThroughput.isNaN()) {
                    totalThroughput = totalThroughput > maxTotal ? maxTotal : totalThroughput;
                    topNAvgTotal += totalThroughput;
                    if (totalThroughput == maxTotal && order == 4) {
                        isAvgOrdered = true;
                    }
                } else {
                    isNAN[2] = true;
                }

                // A bucket with NaN in all three averages produces no row, but its key stays in
                // keysMap, which was filled before these checks.
                if (isNAN[0] && isNAN[1] && isNAN[2]) {
                    continue;
                }

                // A row with only some NaN averages is still written, with NaN in those cells
                // beside their maxima.
                resultTable.put(bucketName, headers[0], srcThroughput);
                resultTable.put(bucketName, headers[1], maxSrc);

                resultTable.put(bucketName, headers[2], dstThroughput);
                resultTable.put(bucketName, headers[3], maxDst);

                resultTable.put(bucketName, headers[4], totalThroughput);
                resultTable.put(bucketName, headers[5], maxTotal);
            }

            restRequest.setKeys(keysMap);

            // The server ranked by uncapped sums, so once capping touches the ordering column the
            // rows are re-sorted by that column index. This runs before OTHERS and TOTAL are
            // added, so those two rows are not part of the sort.
            if (isAvgOrdered) {
                resultTable = sortTableResults(resultTable, headers, order);
            }

            // With aliased totals, the first and second references resolve to the same max and sum
            // aggregations.
            Max totalMaxSrc = aggregationsTotal.get(totalFirstMaxAggBuilder.getName());
            Sum totalSrcSum = aggregationsTotal.get(totalFirstAvgAggBuilder.getName());
            Max totalMaxDst = aggregationsTotal.get(totalSecondMaxAggBuilder.getName());
            Sum totalDstSum = aggregationsTotal.get(totalSecondAvgAggBuilder.getName());

            // The totals go through the same unit conversion and the same cap at their peak as the
            // bucket rows.
            double totalMaxSrcValue = ElasticIndexUtils.getThroughputValue(type, totalMaxSrc.value());
            double totalThroughputSrc = ElasticIndexUtils.getThroughputValuePerSec(type, totalSrcSum.value(), duration);
            totalThroughputSrc = totalThroughputSrc > totalMaxSrcValue ? totalMaxSrcValue : totalThroughputSrc;

            double totalMaxDstValue = ElasticIndexUtils.getThroughputValue(type, totalMaxDst.value());
            double totalThroughputDst = ElasticIndexUtils.getThroughputValuePerSec(type, totalDstSum.value(), duration);
            totalThroughputDst = totalThroughputDst > totalMaxDstValue ? totalMaxDstValue : totalThroughputDst;

            // The combined TOTAL figures add the two groups. With aliased totals, both groups hold
            // the same value.
            double totalAvg = totalThroughputSrc + totalThroughputDst;
            double totalMax = totalMaxSrcValue + totalMaxDstValue;

            // The OTHERS averages subtract the capped top-N sums from the capped totals, so both
            // sides of the subtraction went through the same cap.
            double othersAvgFirst = totalThroughputSrc - topNAvgFirst;
            double othersAvgSecond = totalThroughputDst - topNAvgSecond;
            double othersAvgTotal = totalAvg - topNAvgTotal;

            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[0], othersAvgFirst);
            // A maximum for the remaining traffic cannot be obtained by subtracting peaks, so
            // OTHERS gets NaN in every max column.
            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[1], Double.NaN);

            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[2], othersAvgSecond);
            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[3], Double.NaN);

            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[4], othersAvgTotal);
            resultTable.put(TableDefaultRows.OTHERS.getName(), headers[5], Double.NaN);

            // The TOTAL row fills all six columns in header order, with the combined maximum taken
            // as the sum of the two group maxima.
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[0], totalThroughputSrc);
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[1], totalMaxSrcValue);
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[2], totalThroughputDst);
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[3], totalMaxDstValue);
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[4], totalAvg);
            resultTable.put(TableDefaultRows.TOTAL.getName(), headers[5], totalMax);

            return resultTable;
        } catch (NoDataGenericException nde) {
            throw nde;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Throughput table data:", e);
            throw e;
        }
    }

    /**
     * Returns one time series per top bucket, with the first-group maximum for each histogram
     * interval in the positive map and the second-group maximum in the negative map, followed by
     * one OTHERS series. Terms-level aggregations are added only to rank the buckets. The plotted
     * values come from MAX aggregations nested in each bucket's date histogram.
     */
    @Override
    public List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest restRequest, String[] fields, String[] totalFields, int order, ElasticIndicesTag indexTag, ElasticIndicesTag totalIndexTag) throws Exception {
        try {
            String[] indices = getIndex(restRequest.getFromTime(), restRequest.getToTime());
            if (ArrayUtils.isEmpty(indices)) {
                throw new NoDataGenericException();
            }
            MeasurementUnits type = restRequest.getDataType();
            int sample = ElasticIndexUtils.getMinimalSample(indices);

            NetflowAggregationBuilder builder = new NetflowAggregationBuilder(restRequest, sample);
            SearchSourceBuilder sourceBuilder = builder.setQuery(indexTag.getTagName());
            TermsAggregationBuilder termsAggBuilder = builder.setTermsAggregation(sourceBuilder);
            // The date histogram is nested under the terms aggregation, so each top bucket gets
            // its own per-interval series. The per-interval MAX aggregations hang from the
            // histogram, not from the terms aggregation.
            DateHistogramAggregationBuilder dateHistogramBuilder = builder.getDateHistogramAggregation();
            termsAggBuilder.subAggregation(dateHistogramBuilder);

            AggregationBuilder maxFirstAggBuilder;
            AggregationBuilder maxSecondAggBuilder;

            // Same two-field or four-field layout as the table methods, but only the MAX per group
            // is plotted.
            if (fields.length == 2) {
                maxFirstAggBuilder = builder.getNumericAggregation(fields[0], AggregationType.MAX);
                dateHistogramBuilder.subAggregation(maxFirstAggBuilder);

                maxSecondAggBuilder = builder.getNumericAggregation(fields[1], AggregationType.MAX);
                dateHistogramBuilder.subAggregation(maxSecondAggBuilder);

                // Only the aggregation chosen by order is added at the terms level, because it is
                // used for ranking and never read back. The codes mean the same as in
                // getThroughput.
                switch (order) {
                    case 0:
                        AggregationBuilder firstAvgAggBuilder = builder.getNumericAggregation(fields[0], AggregationType.SUM);
                        termsAggBuilder.subAggregation(firstAvgAggBuilder);
                        builder.setOrderAggregation(firstAvgAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 1:
                        AggregationBuilder firstMaxAggBuilder = builder.getNumericAggregation(fields[0], AggregationType.MAX);
                        termsAggBuilder.subAggregation(firstMaxAggBuilder);
                        builder.setOrderAggregation(firstMaxAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 2:
                        AggregationBuilder secondAvgAggBuilder = builder.getNumericAggregation(fields[1], AggregationType.SUM);
                        termsAggBuilder.subAggregation(secondAvgAggBuilder);
                        builder.setOrderAggregation(secondAvgAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 3:
                        AggregationBuilder secondMaxAggBuilder = builder.getNumericAggregation(fields[1], AggregationType.MAX);
                        termsAggBuilder.subAggregation(secondMaxAggBuilder);
                        builder.setOrderAggregation(secondMaxAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 5:
                        AggregationBuilder totalMaxAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.MAX);
                        termsAggBuilder.subAggregation(totalMaxAggBuilder);
                        builder.setOrderAggregation(totalMaxAggBuilder.getName(), termsAggBuilder);
                        break;
                    default:
                        AggregationBuilder totalAvgAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
                        termsAggBuilder.subAggregation(totalAvgAggBuilder);
                        builder.setOrderAggregation(totalAvgAggBuilder.getName(), termsAggBuilder);
                        break;
                }
            } else {
                // With four fields each plotted MAX combines a pair, and the ranking cases combine
                // the same pairs.
                maxFirstAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.MAX);
                dateHistogramBuilder.subAggregation(maxFirstAggBuilder);

                maxSecondAggBuilder = builder.getNumericAggregation(fields[2], fields[3], AggregationType.MAX);
                dateHistogramBuilder.subAggregation(maxSecondAggBuilder);

                switch (order) {
                    case 0:
                        AggregationBuilder firstAvgAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
                        termsAggBuilder.subAggregation(firstAvgAggBuilder);
                        builder.setOrderAggregation(firstAvgAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 1:
                        AggregationBuilder firstMaxAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.MAX);
                        termsAggBuilder.subAggregation(firstMaxAggBuilder);
                        builder.setOrderAggregation(firstMaxAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 2:
                        AggregationBuilder secondAvgAggBuilder = builder.getNumericAggregation(fields[2], fields[3], AggregationType.SUM);
                        termsAggBuilder.subAggregation(secondAvgAggBuilder);
                        builder.setOrderAggregation(secondAvgAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 3:
                        AggregationBuilder secondMaxAggBuilder = builder.getNumericAggregation(fields[2], fields[3], AggregationType.MAX);
                        termsAggBuilder.subAggregation(secondMaxAggBuilder);
                        builder.setOrderAggregation(secondMaxAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 5:
                        AggregationBuilder totalMaxAggBuilder = builder.getNumericAggregation(fields[0], fields[1], fields[2], fields[3], AggregationType.MAX);
                        termsAggBuilder.subAggregation(totalMaxAggBuilder);
                        builder.setOrderAggregation(totalMaxAggBuilder.getName(), termsAggBuilder);
                        break;
                    default:
                        AggregationBuilder totalAvgAggBuilder = builder.getNumericAggregation(fields[0], fields[1], fields[2], fields[3], AggregationType.SUM);
                        termsAggBuilder.subAggregation(totalAvgAggBuilder);
                        builder.setOrderAggregation(totalAvgAggBuilder.getName(), termsAggBuilder);
                        break;
                }
            }

            SearchRequest request = getSearchRequest(indices);
            request.source(sourceBuilder);

            NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(restRequest, sample);
            SearchSourceBuilder totalSourceBuilder = totalBuilder.setQuery(totalIndexTag.getTagName());
            // The totals histogram is a top-level aggregation, giving one maximum per interval
            // over the whole scope. Its interval keys are matched to the top-N keys by their
            // string form.
            DateHistogramAggregationBuilder totalDateHistogramBuilder = totalBuilder.getDateHistogramAggregation();
            totalSourceBuilder.aggregation(totalDateHistogramBuilder);

            // The single-field and SRCDST cases alias the second max to the first, so the positive
            // and negative OTHERS values start from the same scope maximum.
            AggregationBuilder totalFirstMaxAggBuilder;
            AggregationBuilder totalSecondMaxAggBuilder;

            if (totalFields.length == 1) {
                totalFirstMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.MAX);
                totalDateHistogramBuilder.subAggregation(totalFirstMaxAggBuilder);
                totalSecondMaxAggBuilder = totalFirstMaxAggBuilder;
            } else if (restRequest.getTrafficType() == TrafficType.SRCDST) {
                totalFirstMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], totalFields[1], AggregationType.MAX);
                totalDateHistogramBuilder.subAggregation(totalFirstMaxAggBuilder);
                totalSecondMaxAggBuilder = totalFirstMaxAggBuilder;
            } else {
                totalFirstMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.MAX);
                totalDateHistogramBuilder.subAggregation(totalFirstMaxAggBuilder);
                totalSecondMaxAggBuilder = totalBuilder.getNumericAggregation(totalFields[1], AggregationType.MAX);
                totalDateHistogramBuilder.subAggregation(totalSecondMaxAggBuilder);
            }

            SearchRequest totalRequest = getSearchRequest(indices);
            totalRequest.source(totalSourceBuilder);

            RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
            MultiSearchRequest multiSearchRequest = new MultiSearchRequest();
            multiSearchRequest.add(request).add(totalRequest);

            MultiSearchResponse multiSearchResponse = client.msearch(multiSearchRequest, RequestOptions.DEFAULT);

            MultiSearchResponse.Item firstResponse = multiSearchResponse.getResponses()[0];
            MultiSearchResponse.Item secondResponse = multiSearchResponse.getResponses()[1];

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

            // Buckets are used in server order, and resultList keeps that order.
            Terms terms = aggregations.get(termsAggBuilder.getName());
            List<? extends Terms.Bucket> buckets = terms.getBuckets();

            List<NetflowExporterDateHistogramBucket> resultList = new ArrayList<>();

            // Receives every top bucket's value per interval key and is read back when OTHERS is
            // computed. It is never added to resultList.
            NetflowExporterDateHistogramBucket topNCount = new NetflowExporterDateHistogramBucket();
            topNCount.setName("topN");

            for (Terms.Bucket bucket : buckets) {
                NetflowExporterDateHistogramBucket result = new NetflowExporterDateHistogramBucket();
                String bucketName = bucket.getKeyAsString();
                result.setName(DisplayNamesUtil.getDisplayName(bucketName, restRequest));
                // The description is upper-cased. Both colors come from the same call with the
                // same arguments.
                result.setDescription(DisplayNamesUtil.getDescription(bucketName, restRequest).toUpperCase());
                result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), restRequest));
                result.setNegativeColor(ColorsUtil.getColor(bucketName, result.getName(), restRequest));

                // Each bucket's histogram is found by the shared histogram name, which every
                // bucket carries because the histogram was nested under the terms aggregation.
                Histogram histogram = bucket.getAggregations().get(dateHistogramBuilder.getName());
                List<? extends Histogram.Bucket> histogramBuckets = histogram.getBuckets();

                for (Histogram.Bucket histogramBucket : histogramBuckets) {
                    String key = histogramBucket.getKeyAsString();

                    ParsedMax maxFirst = histogramBucket.getAggregations().get(maxFirstAggBuilder.getName());
                    double srcValue = ElasticIndexUtils.getThroughputValue(type, maxFirst.value());
                    result.addToPositiveMap(key, srcValue);

                    // The same value is also passed to topNCount under the same interval key, so
                    // that OTHERS can later subtract the top buckets' share.
                    topNCount.addToPositiveMap(key, srcValue);

                    ParsedMax maxSecond = histogramBucket.getAggregations().get(maxSecondAggBuilder.getName());
                    double dstValue = ElasticIndexUtils.getThroughputValue(type, maxSecond.value());
                    result.addToNegativeMap(key, dstValue);

                    topNCount.addToNegativeMap(key, dstValue);
                }

                resultList.add(result);
            }

            // Only intervals present in the totals histogram get an OTHERS point; a key seen only
            // in top-N buckets gets none.
            Histogram totalHistogram = aggregationsTotal.get(totalDateHistogramBuilder.getName());
            List<? extends Histogram.Bucket> totalHistogramBuckets = totalHistogram.getBuckets();

            // OTHERS takes its display name, description and colors from the OTHERS row name
            // through the same helpers as the buckets.
            NetflowExporterDateHistogramBucket others = new NetflowExporterDateHistogramBucket();
            String othersName = TableDefaultRows.OTHERS.getName();
            others.setName(DisplayNamesUtil.getDisplayName(othersName, restRequest));
            others.setDescription(DisplayNamesUtil.getDescription(othersName, restRequest).toUpperCase());
            others.setPositiveColor(ColorsUtil.getColor(othersName, othersName, restRequest));
            others.setNegativeColor(ColorsUtil.getColor(othersName, othersName, restRequest));

            // For each interval key, OTHERS is the scope maximum minus topNCount's absolute value
            // at that key. For example, a scope maximum of 900 and a topNCount value of 650 give
            // an OTHERS point of 250.
            for (Histogram.Bucket bucket : totalHistogramBuckets) {
                String key = bucket.getKeyAsString();

                ParsedMax totalFirstMax = bucket.getAggregations().get(totalFirstMaxAggBuilder.getName());
                double maxFirstTotalValue = ElasticIndexUtils.getThroughputValue(type, totalFirstMax.value());

                ParsedMax totalSecondMax = bucket.getAggregations().get(totalSecondMaxAggBuilder.getName());
                double maxSecondTotalValue = ElasticIndexUtils.getThroughputValue(type, totalSecondMax.value());

                double topNPositiveValue = topNCount.getPositiveAbsVal(key);
                double othersPositiveValue = maxFirstTotalValue - topNPositiveValue;
                others.addToPositiveMap(key, othersPositiveValue);

                double topNNegativeValue = topNCount.getNegativeAbsVal(key);
                double othersNegativeValue = maxSecondTotalValue - topNNegativeValue;
                others.addToNegativeMap(key, othersNegativeValue);
            }
            // OTHERS is always the last element, after the top buckets.
            resultList.add(others);

            return resultList;
        } catch (NoDataGenericException nde) {
            throw nde;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Throughput Chart data:", e);
            throw e;
        }
    }

    /**
     * Returns one entry per top bucket, with the first-group sum as its positive value and the
     * second-group sum as its negative value, both truncated to long. A final OTHERS entry holds
     * the scope totals minus the top-N sums.
     */
    @Override
    public List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest restRequest, String[] fields, String[] totalFields, int order, ElasticIndicesTag indexTag, ElasticIndicesTag totalIndexTag) throws Exception {
        try {
            String[] indices = getIndex(restRequest.getFromTime(), restRequest.getToTime());
            if (ArrayUtils.isEmpty(indices)) {
                throw new NoDataGenericException();
            }

            // Built without a sample argument, like getVolume, since the sums are not converted to
            // averages.
            NetflowAggregationBuilder builder = new NetflowAggregationBuilder(restRequest);
            SearchSourceBuilder sourceBuilder = builder.setQuery(indexTag.getTagName());
            TermsAggregationBuilder termsAggBuilder = builder.setTermsAggregation(sourceBuilder);

            AggregationBuilder sumFirstAggBuilder;
            AggregationBuilder sumSecondAggBuilder;

            if (fields.length == 2) {
                sumFirstAggBuilder = builder.getNumericAggregation(fields[0], AggregationType.SUM);
                termsAggBuilder.subAggregation(sumFirstAggBuilder);

                sumSecondAggBuilder = builder.getNumericAggregation(fields[1], AggregationType.SUM);
                termsAggBuilder.subAggregation(sumSecondAggBuilder);

                // The combined sum is created only when order asks for it, because the chart shows
                // the two groups separately and the combined value is used only for ranking.
                switch (order) {
                    case 0:
                        builder.setOrderAggregation(sumFirstAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 1:
                        builder.setOrderAggregation(sumSecondAggBuilder.getName(), termsAggBuilder);
                        break;
                    default:
                        AggregationBuilder sumTotalAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
                        termsAggBuilder.subAggregation(sumTotalAggBuilder);
                        builder.setOrderAggregation(sumTotalAggBuilder.getName(), termsAggBuilder);
                        break;
                }
            } else {
                sumFirstAggBuilder = builder.getNumericAggregation(fields[0], fields[1], AggregationType.SUM);
                termsAggBuilder.subAggregation(sumFirstAggBuilder);

                sumSecondAggBuilder = builder.getNumericAggregation(fields[2], fields[3], AggregationType.SUM);
                termsAggBuilder.subAggregation(sumSecondAggBuilder);

                switch (order) {
                    case 0:
                        builder.setOrderAggregation(sumFirstAggBuilder.getName(), termsAggBuilder);
                        break;
                    case 1:
                        builder.setOrderAggregation(sumSecondAggBuilder.getName(), termsAggBuilder);
                        break;
                    default:
                        AggregationBuilder sumTotalAggBuilder = builder.getNumericAggregation(fields[0], fields[1], fields[2], fields[3], AggregationType.SUM);
                        termsAggBuilder.subAggregation(sumTotalAggBuilder);
                        builder.setOrderAggregation(sumTotalAggBuilder.getName(), termsAggBuilder);
                        break;
                }
            }

            SearchRequest request = getSearchRequest(indices);
            request.source(sourceBuilder);

            NetflowAggregationBuilder totalBuilder = new NetflowAggregationBuilder(restRequest);
            SearchSourceBuilder totalSourceBuilder = totalBuilder.setQuery(totalIndexTag.getTagName());
            AggregationBuilder totalFirstSumAggBuilder;
            AggregationBuilder totalSecondSumAggBuilder;

            // Same three total cases as getVolume. In the aliased cases, the positive and negative
            // OTHERS values both subtract from the same total.
            if (totalFields.length == 1) {
                totalFirstSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstSumAggBuilder);
                totalSecondSumAggBuilder = totalFirstSumAggBuilder;
            } else if (restRequest.getTrafficType() == TrafficType.SRCDST) {
                totalFirstSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], totalFields[1], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstSumAggBuilder);
                totalSecondSumAggBuilder = totalFirstSumAggBuilder;
            } else {
                totalFirstSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[0], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalFirstSumAggBuilder);
                totalSecondSumAggBuilder = totalBuilder.getNumericAggregation(totalFields[1], AggregationType.SUM);
                totalSourceBuilder.aggregation(totalSecondSumAggBuilder);
            }

            SearchRequest totalRequest = getSearchRequest(indices);
            totalRequest.source(totalSourceBuilder);

            RestHighLevelClient client = ElasticConnectionProvider.ecpInstance.getClient();
            MultiSearchRequest multiSearchRequest = new MultiSearchRequest();
            multiSearchRequest.add(request).add(totalRequest);

            MultiSearchResponse multiSearchResponse = client.msearch(multiSearchRequest, RequestOptions.DEFAULT);

            MultiSearchResponse.Item firstResponse = multiSearchResponse.getResponses()[0];
            MultiSearchResponse.Item secondResponse = multiSearchResponse.getResponses()[1];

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

            // No null check guards the top-N aggregations, only the totals check above.
            Terms terms = aggregations.get(termsAggBuilder.getName());
            List<? extends Terms.Bucket> buckets = terms.getBuckets();

            List<NetflowExporterVolumeBucket> resultList = new ArrayList<>();

            // The sums accumulate as doubles, so the long truncation of each entry does not carry
            // into OTHERS.
            double totalPositive = 0;
            double totalNegative = 0;

            for (Terms.Bucket bucket : buckets) {
                NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
                String bucketName = bucket.getKeyAsString();
                result.setName(DisplayNamesUtil.getDisplayName(bucketName, restRequest));
                result.setDescription(DisplayNamesUtil.getDescription(bucketName, restRequest).toUpperCase());
                result.setPositiveColor(ColorsUtil.getColor(bucketName, result.getName(), restRequest));
                result.setNegativeColor(ColorsUtil.getColor(bucketName, result.getName(), restRequest));

                Sum sumFirstByte = bucket.getAggregations().get(sumFirstAggBuilder.getName());
                // The cast drops any fraction, so a sum of 1234.9 is shown as 1234.
                result.setPositiveValue((long) sumFirstByte.value());
                totalPositive += sumFirstByte.value();

                Sum sumSecondByte = bucket.getAggregations().get(sumSecondAggBuilder.getName());
                result.setNegativeValue((long) sumSecondByte.value());
                totalNegative += sumSecondByte.value();

                resultList.add(result);
            }

            // With aliased totals, both references read the same sum.
            Sum totalFirstSumByte = aggregationsTotal.get(totalFirstSumAggBuilder.getName());
            Sum totalSecondSumByte = aggregationsTotal.get(totalSecondSumAggBuilder.getName());

            NetflowExporterVolumeBucket result = new NetflowExporterVolumeBucket();
            String othersName = TableDefaultRows.OTHERS.getName();
            result.setName(DisplayNamesUtil.getDisplayName(othersName, restRequest));
            result.setDescription(DisplayNamesUtil.getDescription(othersName, restRequest).toUpperCase());
            result.setPositiveColor(ColorsUtil.getColor(othersName, othersName, restRequest));
            result.setNegativeColor(ColorsUtil.getColor(othersName, othersName, restRequest));
            // The subtraction is done on doubles and cast once. Totals of 5000.0 and top-N sums of
            // 3200.5 give a positive value of 1799.
            result.setPositiveValue((long) (totalFirstSumByte.value() - totalPositive));
            result.setNegativeValue((long) (totalSecondSumByte.value() - totalNegative));
            resultList.add(result);

            return resultList;
        } catch (NoDataGenericException nde) {
            throw nde;
        } catch (Exception e) {
            logger.error("Error while retriving Elastic Volume Chart data:", e);
            throw e;
        }
    }

}
