package rs.zendenix.icmynet.model.netflow.report;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's scheduled report of a traffic view: so far the exporter it
 * reports on.
 */
@Entity
public class NetflowReport extends ScheduledReport {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Device device;

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}
}
