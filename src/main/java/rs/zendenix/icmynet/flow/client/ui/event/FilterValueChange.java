/*
 * Callback that is told which kind of filter change happened: grouping, summarizing or refresh.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

public interface FilterValueChange {

	public enum FilterType {
		GROUPING,
		SUMMARING,
		REFRESH
	}
	
	public void onValueChange(FilterType filterType);
}
