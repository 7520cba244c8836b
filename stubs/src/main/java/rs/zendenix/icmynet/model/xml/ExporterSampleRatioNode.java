package rs.zendenix.icmynet.model.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the host platform's XML form of the module's configuration: an exporter's sampling ratios, the exporter by its address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ExporterSampleRatioNode {

	private String exporterAddress;
	private Integer bytesRatio;
	private Integer packetsRatio;
	private Integer flowsRatio;

	public String getExporterAddress() {
		return exporterAddress;
	}

	public void setExporterAddress(String exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public Integer getBytesRatio() {
		return bytesRatio;
	}

	public void setBytesRatio(Integer bytesRatio) {
		this.bytesRatio = bytesRatio;
	}

	public Integer getPacketsRatio() {
		return packetsRatio;
	}

	public void setPacketsRatio(Integer packetsRatio) {
		this.packetsRatio = packetsRatio;
	}

	public Integer getFlowsRatio() {
		return flowsRatio;
	}

	public void setFlowsRatio(Integer flowsRatio) {
		this.flowsRatio = flowsRatio;
	}
}
