package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's tabs of the traffic views. getTabPanelView() is the document
 * field a tab groups its rows by (CONVERSATION and ALL_INTERFACES group by a script instead, and
 * OVERVIEW groups by nothing; their names only name the aggregation).
 */
public enum TabPanelView {
	OVERVIEW("overview"),
	INTERFACE("interface"),
	PROTOCOL("protocol"),
	QOS("qos"),
	AS("as"),
	HOST("host"),
	SERVICE("service"),
	CONVERSATION("conversation"),
	SUBNET("subnet"),
	SET("set"),
	ALL_EXPORTERS("exporter"),
	ALL_INTERFACES("all_interfaces"),
	ALL_USERS("user_id");

	private final String tabPanelView;

	TabPanelView(String tabPanelView) {
		this.tabPanelView = tabPanelView;
	}

	public String getTabPanelView() {
		return tabPanelView;
	}
}
