package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's Top-N rule of one exporter.
 */
@Entity
public class ExporterCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Device exporter;

	public ExporterCounterConfiguration() {
		setType(ConfigurationType.EXPORTER);
	}

	public Device getExporter() {
		return exporter;
	}

	public void setExporter(Device exporter) {
		this.exporter = exporter;
	}
}
