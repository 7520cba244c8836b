package rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x;

import co.elastic.clients.elasticsearch._types.ExpandWildcard;
import co.elastic.clients.elasticsearch.core.SearchRequest;
import co.elastic.clients.elasticsearch.core.msearch.MultiSearchResponseItem;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.NetflowIndicesCache;
import rs.zendenix.icmynet.model.elastic.exception.ElasticDatabaseGenericException;

/**
 * An abstract loader class for Netflow queries. Defines a number of methods that should be implemented in
 * child classes that implement particular logic per query type.
 *
 */
public abstract class Loader8x {
	
	public abstract Table<String,TableHeaders,Double> getVolume(RestRequest request, String[] exporters, String[] interfaces, 
			int metadataId, TableHeaders[] columns, ElasticIndicesTag indexType, ElasticIndicesTag totalIndexType) throws Exception;
	
	public abstract Table<String,TableHeaders,Double> getThroughput(RestRequest request, String[] exporters, String[] interfaces, 
			int metadataId, TableHeaders[] columns, ElasticIndicesTag indexType, ElasticIndicesTag totalIndexType) throws Exception;


	/**
	 * Serializes the amount of traffic over time, for a given time interval, for every exporter:interface pair.
	 * 
	 * @param request The Netflow request.
	 * @param exporters The list of exporters for which data should be retrieved.
	 * @param interfaces The list of interfaces for which data should be retrieved.
	 * @param metadataId A preset ID that is used to select an aggregation type and preset filters - applied internally.
	 * @param indexType The index type (node, path, connection, composite).
	 * @param totalIndexType The total index type. 
	 * 
	 * @return A list containing the elements that will be serialized.
	 */
	public abstract List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] exporters, String[] interfaces, 
			int metadataId, ElasticIndicesTag indexType, ElasticIndicesTag totalIndexType) throws Exception;

	/**
	 * Serializes the amount of traffic over time, for a given time interval, for every exporter:interface pair.
	 * 
	 * @param request The Netflow request.
	 * @param exporters The list of exporters for which data should be retrieved.
	 * @param interfaces The list of interfaces for which data should be retrieved.
	 * @param metadataId A preset ID that is used to select an aggregation type and preset filters - applied internally.
	 * @param indexType The index type (node, path, connection, composite).
	 * @param totalIndexType The index total type 
	 * 
	 * @return A list containing the elements that will be serialized.
	 */
	public abstract List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] exporters, String[] interfaces, 
			int metadataId, ElasticIndicesTag indexType, ElasticIndicesTag totalIndexType) throws Exception;

	public List<String> getIndices(String fromTime, String toTime ) {
		// Indices come from the shared cache for the given time span, not from a query to the
		// cluster.
		return Arrays.asList(NetflowIndicesCache.get().getIndexList(fromTime, toTime));
	}
	
	/**
	 * The request tolerates missing or unavailable indices and expands wildcards to both open and
	 * closed indices, so an index list built from the time span does not fail the whole search.
	 */
	public SearchRequest prepareSearchRequest(List<String> indices, SearchRequest.Builder searchRequestBuilder) {
		
		searchRequestBuilder.index(indices)
		.ignoreUnavailable(true)
		.allowNoIndices(true)
		.expandWildcards(ExpandWildcard.Open, ExpandWildcard.Closed);
		return searchRequestBuilder.build();
	}
	
	/**
	 * Throws on the first failed item, using the server's error reason. The second item is checked
	 * only when the first one succeeded.
	 */
	protected void checkForErrors(MultiSearchResponseItem<?> firstResponse, MultiSearchResponseItem<?> secondResponse) throws ElasticDatabaseGenericException {
        if (firstResponse.isFailure()) {
    		throw new ElasticDatabaseGenericException(firstResponse.failure().error().reason());
    	}
        if (secondResponse.isFailure()) {
    		throw new ElasticDatabaseGenericException(secondResponse.failure().error().reason());
    	}		
	}

	/**
	 * Returns a new table whose rows are ranked by the column tableHeaders[order], highest first.
	 * Only the order of the keys array is sorted, which is O(n²) in the number of rows. The cells
	 * themselves are copied unchanged.
	 */
	public static final Table<String, TableHeaders, Double> sortTableResults(Table<String, TableHeaders, Double> table, TableHeaders[] tableHeaders, int order) {
		
		AtomicInteger i = new AtomicInteger(0);
		double[] arrValues = new double[table.rowKeySet().size()];
		String[] arrKeys = new String[table.rowKeySet().size()];
		
		Map<String, Map<TableHeaders, Double>> rowMap = table.rowMap();
		rowMap.forEach(new BiConsumer<String,Map<TableHeaders, Double>>() {

			@Override
			public void accept(String key, Map<TableHeaders,Double> map) {
				// Unboxing makes this throw NullPointerException when a row has no value for the
				// sort column.
				arrValues[i.intValue()] = map.get(tableHeaders[order]);
				arrKeys[i.intValue()] = key;
				i.incrementAndGet();
			}
		});
		
		// Sort the values in descending order...
        for (int j = 0; j < arrValues.length-1; j++) {
            for (int k = j+1; k < arrValues.length; k++) {
            	// Strict less-than means rows with equal values are never swapped.
            	if (arrValues[j] < arrValues[k])  {
            		String prevKey = arrKeys[j];
            		double prevValue = arrValues[j];
            		arrKeys[j] = arrKeys[k];
            		arrValues[j] = arrValues[k];
            		arrKeys[k] = prevKey;
            		arrValues[k] = prevValue;
            	}
            }
        }
        
        // A HashBasedTable does not promise to keep insertion order, so the descending order built
        // above may not hold when the result is iterated.
        Table<String,TableHeaders,Double> sortedTable = HashBasedTable.create();
        for (int j = 0; j < arrKeys.length; j++) {
        	Map<TableHeaders, Double> map = table.row(arrKeys[j]);
        	String key = arrKeys[j];
        	map.forEach((t, u) -> sortedTable.put(key, t, u));
        }
        return sortedTable;
	}
}
