package rs.zendenix.icmynet.utility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's chart colours: fixed colours for the overview, the Others and
 * Total rows, and for the rows of one view of one object a colour each from a palette, handed out
 * in order of first request and kept, so a row keeps its colour from call to call.
 */
public class Colors {

	private static final String[] PALETTE = { "#1f77b4", "#ff7f0e", "#2ca02c", "#d62728", "#9467bd", "#8c564b",
			"#e377c2", "#7f7f7f", "#bcbd22", "#17becf" };

	private static final Colors instance = new Colors();

	private final Map<String, Map<String, String>> assigned = new ConcurrentHashMap<String, Map<String, String>>();

	public static Colors getInstance() {
		return instance;
	}

	public String getOverviewPositiveColor() {
		return "#2f7ed8";
	}

	public String getOverviewNegativeColor() {
		return "#8bbc21";
	}

	public String getOthersColor() {
		return "#c0c0c0";
	}

	public String getBlack() {
		return "#000000";
	}

	public String get(String nodeKey, String viewKey, String key) {
		Map<String, String> colors = assigned.computeIfAbsent(nodeKey + "|" + viewKey, k -> new ConcurrentHashMap<String, String>());
		synchronized (colors) {
			return colors.computeIfAbsent(key, k -> PALETTE[colors.size() % PALETTE.length]);
		}
	}
}
