package rs.zendenix.icmynet.elastic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.json.jackson.JacksonJsonpMapper;
import co.elastic.clients.transport.rest_client.RestClientTransport;

import rs.zendenix.icmynet.host.HostSettings;

/**
 * Stand-in for the host platform's connection to the search server: the Java API client and its
 * low-level REST client for the server at the settings elastic.host and elastic.port (default
 * localhost:9200), where the stand-in host runs its own node. The settings are read on every
 * call; one client is kept per address.
 */
public class ElasticConnectionProvider {

	public static final ElasticConnectionProvider ecpInstance = new ElasticConnectionProvider();

	private final Map<String, ElasticsearchClient> clients = new ConcurrentHashMap<String, ElasticsearchClient>();

	public ElasticsearchClient getClient8x() {
		String host = HostSettings.get("elastic.host", "localhost");
		int port = HostSettings.getInt("elastic.port", 9200);
		return clients.computeIfAbsent(host + ":" + port, address -> new ElasticsearchClient(
				new RestClientTransport(RestClient.builder(new HttpHost(host, port)).build(), new JacksonJsonpMapper())));
	}

	public RestClient getRestClient8x() {
		return ((RestClientTransport) getClient8x()._transport()).restClient();
	}
}
