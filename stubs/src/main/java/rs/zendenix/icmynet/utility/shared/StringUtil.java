package rs.zendenix.icmynet.utility.shared;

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
}
