package rs.zendenix.icmynet.manager.elastic;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.elasticsearch.client.RestClient;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch.cat.indices.IndicesRecord;

/**
 * Stand-in for the host platform's manager of the search server's indices: names the indices
 * that match a pattern.
 */
public class ElasticIndexManager {

	private final ElasticsearchClient client;

	public ElasticIndexManager(ElasticsearchClient client, RestClient restClient) {
		this.client = client;
	}

	public String[] getAllNetflowIndices(String pattern) {
		try {
			return client.cat().indices(c -> c.index(pattern)).valueBody().stream().map(IndicesRecord::index).sorted()
					.toArray(String[]::new);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
