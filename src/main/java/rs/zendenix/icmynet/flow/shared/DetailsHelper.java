package rs.zendenix.icmynet.flow.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats a list of strings for display with a cap on the number shown.
 */
public final class DetailsHelper {

	/**
	 * 
	 * @param items Items to limit
	 * @param limit Number of items to leave
	 * @return Limited string representation of items. If initial items size is bigger than limit, "..."
	 *         will be added as the last item.
	 */
	public static String limitItems(List<String> items, int limit) {
		// The argument list is copied before "..." is added, so the caller's list is never
		// changed; a limit of 3 on five items gives "[a, b, c, ...]".
		if (items.size() > limit) { 
			items = new ArrayList<>(items.subList(0, limit));		
			items.add("...");
		}

		return items.toString();			
	}
}
