/*
 * Provides the shared base for loaders that query Elastic for volume and throughput data, either
 * as tables keyed by row name and TableHeaders column or as chart buckets. Subclasses implement
 * the four abstract queries. They can use getIndex to turn a request's time window into index
 * names and getSearchRequest to wrap those names in a search that tolerates missing indices. The
 * static sortTableResults reorders a finished table so rows run from the largest to the smallest
 * value in one chosen column.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.IndicesOptions;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.NetflowIndicesCache;

public abstract class Loader {

	/**
	 * Searches Elastic for Volume data.
	 */
	public abstract Table<String, TableHeaders, Double> getVolume(RestRequest request, String[] fieldNames, String[] groupFields,
			int sortByNum, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag, ElasticIndicesTag compareIndexTag) throws Exception;

	/**
	 * Searches Elastic for Throughput data.
	 */
	public abstract Table<String, TableHeaders, Double> getThroughput(RestRequest request, String[] fieldNames, String[] groupFields,
			int sortByNum, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag, ElasticIndicesTag compareIndexTag) throws Exception;

	/**
	 * Searches Elastic for Throughput data.
	 */
	public abstract List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] fieldNames, String[] groupFields,
			int sortByNum, ElasticIndicesTag indexTag, ElasticIndicesTag compareIndexTag) throws Exception;

	/**
	 * Searches Elastic for Volume data.
	 */
	public abstract List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames, String[] groupFields,
			int sortByNum, ElasticIndicesTag indexTag, ElasticIndicesTag compareIndexTag) throws Exception;

	/**
	 * Get index that covers date range.
	 */
	public String[] getIndex(String fromTime, String toTime) {
		// Delegates the lookup to the shared NetflowIndicesCache instance.
		return NetflowIndicesCache.get().getIndexList(fromTime, toTime);
	}

	public SearchRequest getSearchRequest(String[] tableName) {
		// The four flags are ignoreUnavailable, allowNoIndices and wildcard expansion to open and
		// to closed indices, so a listed index that does not exist is skipped instead of failing
		// the whole search.
		return new SearchRequest(tableName).indicesOptions(IndicesOptions.fromOptions(true, true, true, true));
	}

	/**
	 * Sorts table data based on one column, selected in filter.
	 * 
	 * @param order - Field's order in TableHeaders array -> value for which is done sorting in descending order.
	 */
	public static final Table<String, TableHeaders, Double> sortTableResults(Table<String, TableHeaders, Double> table,
			final TableHeaders[] tableHeaders, int order) {

		// The counter is an AtomicInteger because the anonymous consumer below can only capture
		// effectively final locals; it marks the next free slot in the two parallel arrays.
		final AtomicInteger i = new AtomicInteger(0);
		// Keys and sort values are kept in parallel arrays sized to the row count; an empty table
		// gives empty arrays and an empty result.
		final double[] arrValues = new double[table.rowKeySet().size()];
		final String[] arrKeys = new String[table.rowKeySet().size()];

		Map<String, Map<TableHeaders, Double>> rowMap = table.rowMap();

		rowMap.forEach(new BiConsumer<String, Map<TableHeaders, Double>>() {
			@Override
			public void accept(String key, Map<TableHeaders, Double> map) {
				// A row without a value in the sort column yields null here; it is placed last.
				final Double value = map.get(tableHeaders[order]);
				arrValues[i.intValue()] = value != null ? value : Double.NEGATIVE_INFINITY;
				arrKeys[i.intValue()] = key;
				i.incrementAndGet();
			}
		});

		// Sort based on values
		for (int j = 0; j < arrValues.length - 1; j++) {
			for (int k = j + 1; k < arrValues.length; k++) {
				if (arrValues[j] < arrValues[k]) {
					String prevKey = arrKeys[j];
					double prevValue = arrValues[j];

					arrKeys[j] = arrKeys[k];
					arrValues[j] = arrValues[k];

					arrKeys[k] = prevKey;
					arrValues[k] = prevValue;
				}
			}
		}

		// Every column of each row is copied into a new table, inserted row by row in sorted key
		// order; the input table is left unchanged.
		Table<String, TableHeaders, Double> sortedTable = HashBasedTable.create();

		for (int j = 0; j < arrKeys.length; j++) {
			final Map<TableHeaders, Double> map = table.row(arrKeys[j]);
			final String key = arrKeys[j];

			map.forEach((TableHeaders header, Double value) -> sortedTable.put(key, header, value));
		}

		return sortedTable;
	}

}
