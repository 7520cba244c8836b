package rs.zendenix.icmynet.model.netflow.params;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.TrafficGrain;

/**
 * Stand-in for the host platform's request for traffic data: the object (an exporter or interface,
 * a pattern, subnet or set, a user or domain, exporters of a tag) and the view of its traffic: the
 * time window, the view settings, the exporter's addresses (none for all exporters) and how many
 * rows to keep. Built by SmartRequestFactory.
 */
public class SmartRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Type type;
	private Element element;
	private Long exporterId;
	private Integer interfaceId;
	private Long patternId;
	private Long subnetId;
	private Long setId;
	private Long userId;
	private String domain;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public Long getExporterId() {
		return exporterId;
	}

	public void setExporterId(Long exporterId) {
		this.exporterId = exporterId;
	}

	public Integer getInterfaceId() {
		return interfaceId;
	}

	public void setInterfaceId(Integer interfaceId) {
		this.interfaceId = interfaceId;
	}

	public Long getPatternId() {
		return patternId;
	}

	public void setPatternId(Long patternId) {
		this.patternId = patternId;
	}

	public Long getSubnetId() {
		return subnetId;
	}

	public void setSubnetId(Long subnetId) {
		this.subnetId = subnetId;
	}

	public Long getSetId() {
		return setId;
	}

	public void setSetId(Long setId) {
		this.setId = setId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	private HashSet<IPAddress> exporterAddresses;
	private boolean addressSpace;
	private boolean subnetFromSetView;
	private String username;
	private Long exporterTag;
	private IPAddress displayAddress;
	private boolean exportersWithoutTag;
	private FieldSelectors fieldSelectors;
	private Date timeframeFrom;
	private Date timeframeTo;
	private boolean othersWanted;
	private int n;
	private int sampleCount;

	public Set<IPAddress> getExporterAddresses() {
		return exporterAddresses;
	}

	public void setExporterAddresses(Set<IPAddress> exporterAddresses) {
		this.exporterAddresses = exporterAddresses == null ? null : new HashSet<IPAddress>(exporterAddresses);
	}

	/** Whether a pattern is asked for as its address space rather than its traffic. */
	public boolean isAddressSpace() {
		return addressSpace;
	}

	public void setAddressSpace(boolean addressSpace) {
		this.addressSpace = addressSpace;
	}

	public boolean isSubnetFromSetView() {
		return subnetFromSetView;
	}

	public void setSubnetFromSetView(boolean subnetFromSetView) {
		this.subnetFromSetView = subnetFromSetView;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The address the exporter is shown by. */
	public IPAddress getDisplayAddress() {
		return displayAddress;
	}

	public void setDisplayAddress(IPAddress displayAddress) {
		this.displayAddress = displayAddress;
	}

	public Long getExporterTagId() {
		return exporterTag;
	}

	public void setExporterTag(Long exporterTag) {
		this.exporterTag = exporterTag;
	}

	public boolean isExportersWithoutTag() {
		return exportersWithoutTag;
	}

	public void setExportersWithoutTag(boolean exportersWithoutTag) {
		this.exportersWithoutTag = exportersWithoutTag;
	}

	public FieldSelectors getFieldSelectors() {
		return fieldSelectors;
	}

	public void setFieldSelectors(FieldSelectors fieldSelectors) {
		this.fieldSelectors = fieldSelectors;
	}

	public Date getTimeframeFrom() {
		return timeframeFrom;
	}

	public void setTimeframeFrom(Date timeframeFrom) {
		this.timeframeFrom = timeframeFrom;
	}

	public Date getTimeframeTo() {
		return timeframeTo;
	}

	public void setTimeframeTo(Date timeframeTo) {
		this.timeframeTo = timeframeTo;
	}

	public boolean isOthersWanted() {
		return othersWanted;
	}

	public void setOthersWanted(boolean othersWanted) {
		this.othersWanted = othersWanted;
	}

	/** How many rows (Top-N) the view keeps. */
	public int getN() {
		return n;
	}

	public void setN(int n) {
		this.n = n;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	/** The traffic record entity of this view in the grain, e.g. ExporterInterfaceConversationG2. */
	public String getEntityClassName(TrafficGrain grain) {
		String prefix = element == Element.EXPORTER ? "ExporterDevice" : element == Element.INTERFACE ? "ExporterInterface"
				: element == Element.PATTERN_SUBNET ? "PatternSubnet" : "UserMapping";
		String view = type.name().charAt(0) + type.name().substring(1).toLowerCase();
		return prefix + view + grain.getName().toUpperCase();
	}
}
