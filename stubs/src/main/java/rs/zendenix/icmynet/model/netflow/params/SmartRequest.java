package rs.zendenix.icmynet.model.netflow.params;

import java.io.Serializable;

/**
 * Stand-in for the host platform's request for traffic data: the object (an exporter or interface,
 * a pattern, subnet or set, a user or domain) and the view of its traffic.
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
}
