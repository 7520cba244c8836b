/*
 * Declares the base for Overview-window loaders, which query Elastic for a single entity's volume
 * and throughput as tables or chart series, without the grouping and sorting parameters that
 * Loader takes. Subclasses implement the four queries. They rely on getIndex to map a time window
 * to index names and on getSearchRequest to build a search over them.
 */
package rs.zendenix.icmynet.flow.server.elastic.dao.loader;

import com.google.common.collect.Table;

import java.util.List;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.support.IndicesOptions;

import rs.zendenix.icmynet.elastic.ElasticIndicesTag;
import rs.zendenix.icmynet.elastic.TableHeaders;
import rs.zendenix.icmynet.flow.server.elastic.helpers.RestRequest;
import rs.zendenix.icmynet.model.elastic.NetflowExporterDateHistogramBucket;
import rs.zendenix.icmynet.model.elastic.NetflowExporterVolumeBucket;
import rs.zendenix.icmynet.model.elastic.NetflowIndicesCache;

public abstract class OverviewLoader {

	public abstract Table<String, TableHeaders, Double> getVolume(
			RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception;

	public abstract Table<String, TableHeaders, Double> getThroughput(
			RestRequest request, String[] fieldNames, TableHeaders[] tableHeaders, ElasticIndicesTag indexTag) throws Exception;

	public abstract List<NetflowExporterDateHistogramBucket> getThroughputChart(
			RestRequest request, String[] fieldNames, ElasticIndicesTag indexTag) throws Exception;

	public abstract List<NetflowExporterVolumeBucket> getVolumeChart(RestRequest request, String[] fieldNames, ElasticIndicesTag indexTag) throws Exception;

	public String[] getIndex(String fromTime, String toTime) {
		return NetflowIndicesCache.get().getIndexList(fromTime, toTime);
	}

	public SearchRequest getSearchRequest(String[] tableName) {
		// All four options are true: missing indices are ignored, an empty match is allowed, and
		// wildcards expand to both open and closed indices.
		return new SearchRequest(tableName)
				.indicesOptions(IndicesOptions.fromOptions(true, true, true, true));

	}

}
