package rs.zendenix.icmynet.model.netflow.exporters;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of ExporterDeviceTotal records in grain g3.
 */
@Entity
@Table(name = "exporter_device_total_g3", schema = "netflow")
public class ExporterDeviceTotalG3 extends ExporterDeviceTotal {

	private static final long serialVersionUID = 1L;
}
