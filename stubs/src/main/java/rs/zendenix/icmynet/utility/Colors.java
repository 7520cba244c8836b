package rs.zendenix.icmynet.utility;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gwt.regexp.shared.RegExp;

/**
 * Stand-in for the host platform's chart colours: each series of a chart (by the chart's object
 * key, such as "EXPORTER-10.0.0.1", its view and the series' key) keeps the colour it was first
 * given, taken in turn from a fixed palette, until the object's colours are removed; the overview,
 * Others and Total rows have fixed colours.
 */
public class Colors {

	private static final Colors instance = new Colors();
	private static final String[] PALETTE = { "#4572A7", "#AA4643", "#89A54E", "#80699B", "#3D96AE", "#DB843D", "#92A8CD", "#A47D7C",
			"#B5CA92", "#F28F43" };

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

	public String get(String nodeTypeKey, String viewKey, String key) {
		Map<String, String> series = assigned.computeIfAbsent(nodeTypeKey + "|" + viewKey, k -> new ConcurrentHashMap<String, String>());
		return series.computeIfAbsent(key, k -> PALETTE[series.size() % PALETTE.length]);
	}

	/** The palette colour at the index (wrapping around). */
	public String get(int index) {
		return PALETTE[index % PALETTE.length];
	}

	/** Forgets the colours of every object whose key matches the regular expression. */
	public void removeObjects(String objectKeyRegex) {
		RegExp pattern = RegExp.compile("^(?:" + objectKeyRegex + ")$");
		for (Iterator<String> keys = assigned.keySet().iterator(); keys.hasNext();) {
			String key = keys.next();
			if (pattern.test(key.substring(0, key.indexOf('|')))) {
				keys.remove();
			}
		}
	}

	/** The palette colour at the index (taken round the palette). */
	public String getGreen() {
		return "#89A54E";
	}

	public String getRed() {
		return "#AA4643";
	}

	public String getBlue() {
		return "#4572A7";
	}

	public String getPink() {
		return "#E377C2";
	}

	public String getOrange() {
		return "#DB843D";
	}

	public String getCountersNumberColor() {
		return "#80699B";
	}

	public String getNodesNumberColor() {
		return "#3D96AE";
	}

	public String getEmailSendingTimeColor() {
		return "#A47D7C";
	}

	public String getHeapMemoryUsageColor() {
		return "#92A8CD";
	}
}
