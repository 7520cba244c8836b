package rs.zendenix.icmynet.model.netflow.params;

import java.io.Serializable;

/**
 * Stand-in for the host platform's traffic request: which object (exporter and interface,
 * pattern with subnet or subnet set, end user or domain) and which kind of data. Built by
 * SmartRequestFactory.
 */
public class SmartRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	Type type;
	Element element;
	Long exporterId;
	Integer interfaceId;
	Long patternId;
	boolean addressSpace;
	Long subnetId;
	Long setId;
	Long userId;
	String domain;

	public Type getType() {
		return type;
	}

	public Element getElement() {
		return element;
	}

	public Long getExporterId() {
		return exporterId;
	}

	public Integer getInterfaceId() {
		return interfaceId;
	}

	public Long getPatternId() {
		return patternId;
	}

	public Long getSubnetId() {
		return subnetId;
	}

	public Long getSetId() {
		return setId;
	}

	public Long getUserId() {
		return userId;
	}

	public String getDomain() {
		return domain;
	}
}
