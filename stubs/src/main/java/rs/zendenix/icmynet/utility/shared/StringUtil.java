package rs.zendenix.icmynet.utility.shared;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host platform's text helpers, shared by the browser and the server.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** The items, separated by ", ". */
	public static String listToString(List<String> items) {
		StringBuilder text = new StringBuilder();
		for (String item : items) {
			text.append(text.length() > 0 ? ", " : "").append(item);
		}
		return text.toString();
	}

	/** The items, separated by the delimiter. */
	public static String collectionToString(String delimiter, Collection<String> items) {
		StringBuilder text = new StringBuilder();
		for (String item : items) {
			text.append(text.length() > 0 ? delimiter : "").append(item);
		}
		return text.toString();
	}

	/** The first items (at most limit), separated by the delimiter, "..." after them when there are more. */
	public static String collectionToStringWithLimit(String delimiter, List<String> items, int limit) {
		String text = collectionToString(delimiter, items.subList(0, Math.min(limit, items.size())));
		return items.size() > limit ? text + delimiter + "..." : text;
	}
}
