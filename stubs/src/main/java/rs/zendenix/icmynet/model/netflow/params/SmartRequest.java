package rs.zendenix.icmynet.model.netflow.params;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.TrafficGrain;

/**
 * Stand-in for the host platform's request for traffic data: the object (an exporter or interface,
 * a pattern, subnet or set, a user or domain) and the view of its traffic: the time window, the
 * view settings, the exporter's addresses (none for all exporters) and how many rows to keep.
 */
public class SmartRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	Type type;
	Element element;
	Long exporterId;
	Integer interfaceId;
	Long patternId;
	Long subnetId;
	Long setId;
	Long userId;
	String domain;
	IPAddress displayAddress;
	List<IPAddress> exporterAddresses;
	Long exporterTagId;
	boolean exportersWithoutTag;
	boolean addressSpace;
	boolean subnetFromSetView;
	FieldSelectors fieldSelectors;
	Date timeframeFrom;
	Date timeframeTo;
	boolean othersWanted;
	int n;
	int sampleCount;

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

	public IPAddress getDisplayAddress() {
		return displayAddress;
	}

	public Long getExporterTagId() {
		return exporterTagId;
	}

	public boolean isExportersWithoutTag() {
		return exportersWithoutTag;
	}

	public List<IPAddress> getExporterAddresses() {
		return exporterAddresses;
	}

	public void setExporterAddresses(List<IPAddress> exporterAddresses) {
		this.exporterAddresses = exporterAddresses;
	}

	/** For a pattern: true for its address-space (subnet) view, false for its subnet-set view. */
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
