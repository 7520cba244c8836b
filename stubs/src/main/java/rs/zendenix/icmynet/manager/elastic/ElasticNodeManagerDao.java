package rs.zendenix.icmynet.manager.elastic;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch._types.Conflicts;
import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;

import rs.zendenix.icmynet.elastic.netflow.IndexFields;

/**
 * Stand-in for the host platform's removal of traffic from the search server: deletes, in one
 * index, the flow documents of a tenant that belong to the given exporters, pattern, subnet set
 * or subnet. A failure is logged and leaves that index as it was.
 */
public class ElasticNodeManagerDao {

	private static final Logger logger = LogManager.getLogger(ElasticNodeManagerDao.class);

	public void removeExporter(ElasticsearchClient client, int tenant, List<String> exporterIps, String index) {
		List<FieldValue> ips = exporterIps.stream().map(FieldValue::of).collect(Collectors.toList());
		remove(client, tenant, Query.of(q -> q.terms(t -> t.field(IndexFields.EXPORTER.getFieldName()).terms(v -> v.value(ips)))), index);
	}

	public void removePattern(ElasticsearchClient client, int tenant, long patternId, String index) {
		remove(client, tenant, Query.of(q -> q.term(t -> t.field(IndexFields.PATTERN.getFieldName()).value(patternId))), index);
	}

	public void removeSubnetSet(ElasticsearchClient client, int tenant, long subnetSetId, String index) {
		remove(client, tenant, Query.of(q -> q.term(t -> t.field(IndexFields.SET.getFieldName()).value(subnetSetId))), index);
	}

	public void removeSubnet(ElasticsearchClient client, int tenant, long subnetId, String index) {
		remove(client, tenant, Query.of(q -> q.term(t -> t.field(IndexFields.SUBNET.getFieldName()).value(subnetId))), index);
	}

	private void remove(ElasticsearchClient client, int tenant, Query owner, String index) {
		try {
			client.deleteByQuery(d -> d.index(index).conflicts(Conflicts.Proceed).refresh(true)
					.query(q -> q.bool(b -> b.filter(f -> f.term(t -> t.field(IndexFields.TENANT_ID.getFieldName()).value(tenant)))
							.filter(owner))));
		} catch (Exception e) {
			logger.error("Removal from index " + index + " failed", e);
		}
	}
}
