package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's Top-N rule of one interface: the exporter and the interface's
 * SNMP index.
 */
@Entity
public class InterfaceCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Device exporter;

	public InterfaceCounterConfiguration() {
		setType(ConfigurationType.INTERFACE);
	}
	@Column(name = "interface_index")
	private Integer interfaceIndex;

	public Device getExporter() {
		return exporter;
	}

	public void setExporter(Device exporter) {
		this.exporter = exporter;
	}

	public Integer getInterface() {
		return interfaceIndex;
	}

	public void setInterface(Integer interfaceIndex) {
		this.interfaceIndex = interfaceIndex;
	}
}
