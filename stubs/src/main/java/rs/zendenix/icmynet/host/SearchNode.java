package rs.zendenix.icmynet.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.xcontent.XContentType;
import org.elasticsearch.env.Environment;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.plugins.Plugin;
import org.elasticsearch.reindex.ReindexPlugin;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * Stand-in host's search server: an Elasticsearch 7 node in this process, alone in its cluster,
 * serving HTTP at the settings elastic.host and elastic.port (default localhost:9200), with its
 * files in a temporary folder that goes with it (at stop, or when the process ends). It carries the modules the module's calls need
 * (HTTP, delete-by-query) and the stand-in script engine, and lays out the flow indices
 * (netflow_g*): one shard each, texts kept whole as keywords, the time as a date; and the
 * platform's syslog indices (syslog*): the time received (epoch milliseconds), the sender's
 * address and the whole line.
 */
public class SearchNode {

	private static final Logger logger = LogManager.getLogger(SearchNode.class);

	private static final String FLOW_INDICES = "{\"dynamic_templates\":[{\"texts\":{\"match_mapping_type\":\"string\","
			+ "\"mapping\":{\"type\":\"keyword\"}}}],\"properties\":{\"time\":{\"type\":\"date\","
			+ "\"format\":\"yyyy-MM-dd'T'HH:mm:ss||strict_date_optional_time\"},\"is_source_initiator\":{\"type\":\"boolean\"}}}";

	private static final String SYSLOG_INDICES = "{\"properties\":{\"time\":{\"type\":\"date\"},\"source\":{\"type\":\"ip\"},"
			+ "\"message\":{\"type\":\"keyword\"}}}";

	private Node node;
	private Path home;

	private static class PluginNode extends Node {
		PluginNode(Environment environment, List<Class<? extends Plugin>> plugins) {
			super(environment, plugins, true);
		}
	}

	public void start() throws Exception {
		home = Files.createTempDirectory("flow-search");
		Settings settings = Settings.builder()
				.put("path.home", home.toString())
				.put("cluster.name", "flow")
				.put("node.name", "flow")
				.put("discovery.type", "single-node")
				.put("network.host", HostSettings.get("elastic.host", "localhost"))
				.put("http.port", HostSettings.get("elastic.port", "9200"))
				.put("transport.port", "0")
				.put("cluster.routing.allocation.disk.threshold_enabled", false)
				.build();
		node = new PluginNode(InternalSettingsPreparer.prepareEnvironment(settings, Map.of(), null, () -> "flow"),
				List.of(Netty4Plugin.class, ReindexPlugin.class, ExpressionScriptPlugin.class));
		node.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				stop();
			} catch (IOException e) {
				logger.error("Search server stop failed", e);
			}
		}));
		node.client().admin().indices().preparePutTemplate("netflow").setPatterns(List.of("netflow_g*"))
				.setSettings(Settings.builder().put("index.number_of_shards", 1).put("index.number_of_replicas", 0))
				.addMapping("_doc", FLOW_INDICES, XContentType.JSON).get();
		node.client().admin().indices().preparePutTemplate("syslog").setPatterns(List.of("syslog*"))
				.setSettings(Settings.builder().put("index.number_of_shards", 1).put("index.number_of_replicas", 0))
				.addMapping("_doc", SYSLOG_INDICES, XContentType.JSON).get();
		logger.info("Search server serving on port {}", HostSettings.get("elastic.port", "9200"));
	}

	public synchronized void stop() throws IOException {
		if (node != null) {
			node.close();
			node = null;
			try (Stream<Path> files = Files.walk(home)) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}
}
