package rs.zendenix.icmynet.model.netflow.params;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Stand-in for the host platform's request for the total traffic of the object a traffic request
 * is about (an exporter for an interface's total view), in the same time window.
 */
public class TotalRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Element element;
	private Content content;
	private boolean summarize;
	private Long exporterId;
	private Set<IPAddress> exporterAddresses;
	private Integer interfaceId;
	private Long patternId;
	private Long subnetId;
	private Long setId;
	private Date timeframeFrom;
	private Date timeframeTo;
	private Long userId;
	private String userDomain;
	private SmartRequest smartRequest;
	private int sampleCount;

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public void setSummarize(boolean summarize) {
		this.summarize = summarize;
	}

	public Long getExporterId() {
		return exporterId;
	}

	public void setExporterId(Long exporterId) {
		this.exporterId = exporterId;
	}

	public Set<IPAddress> getExporterAddresses() {
		return exporterAddresses;
	}

	public void setExporterAddresses(Set<IPAddress> exporterAddresses) {
		this.exporterAddresses = exporterAddresses;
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

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public void setUserDomain(String userDomain) {
		this.userDomain = userDomain;
	}

	/** The view the total is for. */
	public SmartRequest getSmartRequest() {
		return smartRequest;
	}

	public void setSmartRequest(SmartRequest smartRequest) {
		this.smartRequest = smartRequest;
	}

	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}
}
