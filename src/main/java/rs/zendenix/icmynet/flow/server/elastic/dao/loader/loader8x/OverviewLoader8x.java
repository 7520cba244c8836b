package rs.zendenix.icmynet.flow.server.elastic.dao.loader.loader8x;

import co.elastic.clients.elasticsearch._types.ExpandWildcard;
import co.elastic.clients.elasticsearch.core.SearchRequest;

import com.google.common.collect.Table;

import java.util.Arrays;
import java.util.List;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.NetflowIndicesCache;

/**
 * An abstract loader class for Netflow queries. Defines a number of methods that should be implemented in
 * child classes that implement particular logic per query type.
 *
 */
public abstract class OverviewLoader8x {
	
	public abstract Table<String,TableHeaders,Double> getVolume(RestRequest request,
			String[] interfaces, TableHeaders[] columns, ElasticIndicesTag totalIndexType) throws Exception;
	
	public abstract Table<String,TableHeaders,Double> getThroughput(RestRequest request,
			String[] interfaces, TableHeaders[] columns, ElasticIndicesTag totalIndexType) throws Exception;


	/**
	 * Serializes the amount of traffic over time, for a given time interval, for every exporter:interface pair.
	 * 
	 * @param request The Netflow request.
	 * @param interfaces The list of interfaces for which data should be retrieved.
	 * @param totalIndexType The total index type. 
	 * 
	 * @return A list containing the elements that will be serialized.
	 */
	public abstract List<NetflowExporterDateHistogramBucket> getThroughputChart(RestRequest request, String[] interfaces, 
			ElasticIndicesTag totalIndexType) throws Exception;

	/**
	 * Serializes the amount of traffic over time, for a given time interval, for every exporter:interface pair.
	 * 
	 * @param request The Netflow request.
	 * @param exporters The list of exporters for which data should be retrieved.
	 * @param totalIndexType The index total type 
	 * 
	 * @return A list containing the elements that will be serialized.
	 */
	public abstract List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] exporters, 
			ElasticIndicesTag totalIndexType) throws Exception;

	/**
	 * Index names come from the shared cache for the given time span.
	 */
	public List<String> getIndices(String fromTime, String toTime ) {
		return Arrays.asList(NetflowIndicesCache.get().getIndexList(fromTime, toTime));
	}
	
	/**
	 * Same options as in Loader8x: missing or unavailable indices are ignored and wildcards match
	 * both open and closed indices, so a time-derived index list does not make the search fail.
	 */
	public SearchRequest getSearchRequest(List<String> indices, SearchRequest.Builder searchRequestBuilder) {
		searchRequestBuilder.index(indices)
		.ignoreUnavailable(true)
		.allowNoIndices(true)
		.expandWildcards(ExpandWildcard.Open, ExpandWildcard.Closed);
		return searchRequestBuilder.build();
	}
}
