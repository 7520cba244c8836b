package rs.zendenix.icmynet.view.framework.client.service;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's result of a browser-side command: lists of objects by key.
 */
public class ListResponse<T> {

	private final Map<Object, List<T>> allData;

	public ListResponse(Map<Object, List<T>> allData) {
		this.allData = allData;
	}

	public Map<Object, List<T>> getAllData() {
		return allData;
	}
}
