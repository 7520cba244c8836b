package rs.zendenix.icmynet.model.elastic;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.manager.elastic.ElasticIndexManager;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Stand-in for the host platform's list of the flow indices in the search server. The flow
 * documents of one day are kept at one grain, the length of their samples, in the index
 * netflow_&lt;grain&gt;_&lt;yyyy.MM.dd&gt;: grain g1 holds samples of 60 seconds, g2 of 900 and
 * g3 of 3600. For a time span it names, day by day, the finest-grained index the server holds.
 */
public class NetflowIndicesCache {

	public static final String PATTERN = "netflow_g*";
	private static final List<String> GRAINS = List.of("g1", "g2", "g3");
	private static final int[] SAMPLES = { 60, 900, 3600 };
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd");

	private static final NetflowIndicesCache instance = new NetflowIndicesCache();

	public static NetflowIndicesCache get() {
		return instance;
	}

	public String[] getIndexList(String fromTime, String toTime) {
		ElasticConnectionProvider provider = ElasticConnectionProvider.ecpInstance;
		List<String> held = Arrays.asList(new ElasticIndexManager(provider.getClient8x(), provider.getRestClient8x())
				.getAllNetflowIndices(PATTERN));
		LocalDate to = LocalDateTime.parse(toTime, ElasticTimeUtil.formatter).toLocalDate();
		List<String> indices = new ArrayList<String>();
		for (LocalDate day = LocalDateTime.parse(fromTime, ElasticTimeUtil.formatter).toLocalDate(); !day.isAfter(to); day = day.plusDays(1)) {
			for (String grain : GRAINS) {
				String index = "netflow_" + grain + "_" + day.format(DAY);
				if (held.contains(index)) {
					indices.add(index);
					break;
				}
			}
		}
		return indices.toArray(new String[0]);
	}

	/** The length in seconds of the samples that the index holds. */
	public int getSampleSeconds(String index) {
		return SAMPLES[GRAINS.indexOf(index.split("_")[1])];
	}
}
