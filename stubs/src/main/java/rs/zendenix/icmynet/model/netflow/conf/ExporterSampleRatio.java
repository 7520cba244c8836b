package rs.zendenix.icmynet.model.netflow.conf;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's sampling ratios of one exporter: by how much its bytes, packets
 * and flows are multiplied to undo the exporter's sampling.
 */
@Entity
public class ExporterSampleRatio implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	@ManyToOne
	private Device device;
	private Integer bytesRatio;
	private Integer packetsRatio;
	private Integer flowsRatio;

	public Long getId() {
		return id;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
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

	/** A copy to edit (GWT has no Object.clone). */
	public ExporterSampleRatio clone() {
		ExporterSampleRatio copy = new ExporterSampleRatio();
		copy.id = id;
		copy.device = device;
		copy.bytesRatio = bytesRatio;
		copy.packetsRatio = packetsRatio;
		copy.flowsRatio = flowsRatio;
		return copy;
	}
}
