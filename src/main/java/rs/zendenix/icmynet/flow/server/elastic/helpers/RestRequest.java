package rs.zendenix.icmynet.flow.server.elastic.helpers;

import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.elastic.MeasurementUnits;
import rs.zendenix.icmynet.elastic.TabPanelView;
import rs.zendenix.icmynet.elastic.TrafficType;
import rs.zendenix.icmynet.model.netflow.conf.ConfigurationType;

/**
 * A traffic view's request, as the browser sends it to the Elasticsearch services, which complete
 * it (tenant, tab, top N, filters) before handing it to the data access.
 */
public class RestRequest {

	/** The object shown: an exporter's or pattern's id, a user's id or a domain. */
	private String firstId;
	/** The part of it, where it has one: an interface's index, a subnet's or subnet set's id. */
	private String secondId;
	/** Start of the time span, UTC, yyyy-MM-dd'T'HH:mm:ss. */
	private String fromTime;
	/** End of the time span, UTC, yyyy-MM-dd'T'HH:mm:ss. */
	private String toTime;
	/** Kind of the object. */
	private ConfigurationType configurationType;
	/** What is measured (bytes, packets, flows). */
	private MeasurementUnits dataType;
	/** Name of the column the rows are ranked by (a TableOrderValue). */
	private String order;
	/** How the traffic is split (in total, source and destination, ...). */
	private TrafficType trafficType;
	/** The tab. */
	private TabPanelView view;
	/** How many rows the tab lists besides Others and Total. */
	private int topN;
	/** The tenant whose documents are read. */
	private int tenantId;
	/** Exporter addresses the documents are filtered by. */
	private List<String> exporterIps;
	/** Subnets the documents are filtered by. */
	private List<Long> subnetIds;
	/** Subnet sets the documents are filtered by. */
	private List<Long> setIds;
	/** End users the documents are filtered by. */
	private List<Long> userIds;
	/** Addresses the end user held in the time span. */
	private List<IPAddress> userIps;
	/** Row keys of the last answer: display name to stored key. */
	private Map<String, String> keys;
	/** Exporter tag the all-exporters views are narrowed to ("untagged": exporters without a tag). */
	private String tagName;
	/** Whether the all-exporters views are narrowed to the exporters of the tag. */
	private boolean groupedByTag;

	public String getFirstId() {
		return firstId;
	}

	public void setFirstId(String firstId) {
		this.firstId = firstId;
	}

	/**
	 * Null for objects that have no part, such as an exporter, pattern, user or domain.
	 */
	public String getSecondId() {
		return secondId;
	}

	public void setSecondId(String secondId) {
		this.secondId = secondId;
	}

	public String getFromTime() {
		return fromTime;
	}

	/**
	 * Kept as text exactly as sent, in UTC and with no zone suffix.
	 */
	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public ConfigurationType getConfigurationType() {
		return configurationType;
	}

	public void setConfigurationType(ConfigurationType configurationType) {
		this.configurationType = configurationType;
	}

	public MeasurementUnits getDataType() {
		return dataType;
	}

	public void setDataType(MeasurementUnits dataType) {
		this.dataType = dataType;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public TrafficType getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(TrafficType trafficType) {
		this.trafficType = trafficType;
	}

	public TabPanelView getView() {
		return view;
	}

	public void setView(TabPanelView view) {
		this.view = view;
	}

	/**
	 * The Others and Total rows come in addition to these, so a tab lists up to topN + 2 rows; for
	 * example, 10 gives 12.
	 */
	public int getTopN() {
		return topN;
	}

	public void setTopN(int topN) {
		this.topN = topN;
	}

	/**
	 * Like topN, this is 0 when never set, as for any int field.
	 */
	public int getTenantId() {
		return tenantId;
	}

	public void setTenantId(int tenantId) {
		this.tenantId = tenantId;
	}

	public List<String> getExporterIps() {
		return exporterIps;
	}

	public void setExporterIps(List<String> exporterIps) {
		// The lists and the keys map are kept, not copied, so the caller's later changes show
		// here.
		this.exporterIps = exporterIps;
	}

	public List<Long> getSubnetIds() {
		return subnetIds;
	}

	public void setSubnetIds(List<Long> subnetIds) {
		this.subnetIds = subnetIds;
	}

	public List<Long> getSetIds() {
		return setIds;
	}

	public void setSetIds(List<Long> setIds) {
		this.setIds = setIds;
	}

	public List<Long> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<Long> userIds) {
		this.userIds = userIds;
	}

	public List<IPAddress> getUserIps() {
		return userIps;
	}

	public void setUserIps(List<IPAddress> userIps) {
		this.userIps = userIps;
	}

	public Map<String, String> getKeys() {
		return keys;
	}

	/**
	 * Because keys maps each display name to a stored key, two rows with the same display name
	 * keep only one key.
	 */
	public void setKeys(Map<String, String> keys) {
		this.keys = keys;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		// Narrows the views only together with groupedByTag; "untagged" selects the exporters
		// without a tag.
		this.tagName = tagName;
	}

	public boolean isGroupedByTag() {
		return groupedByTag;
	}

	public void setGroupedByTag(boolean groupedByTag) {
		this.groupedByTag = groupedByTag;
	}
}
