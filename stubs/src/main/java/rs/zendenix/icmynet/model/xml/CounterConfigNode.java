package rs.zendenix.icmynet.model.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the host platform's XML form of the module's configuration: a Top-N rule of one object (an exporter or interface by the exporter's address, a pattern, subnet or set by its id in the file, an end user or a domain).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CounterConfigNode {

	private String type;
	private String name;
	private String exporterAddress;
	private Integer interfaceIndex;
	private Long objectId;
	private String domain;
	@XmlElement(name = "tracking")
	private List<TrackingNode> tracking;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExporterAddress() {
		return exporterAddress;
	}

	public void setExporterAddress(String exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public Integer getInterfaceIndex() {
		return interfaceIndex;
	}

	public void setInterfaceIndex(Integer interfaceIndex) {
		this.interfaceIndex = interfaceIndex;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public List<TrackingNode> getTracking() {
		return tracking;
	}

	public void setTracking(List<TrackingNode> tracking) {
		this.tracking = tracking;
	}
}
