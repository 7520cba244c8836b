package rs.zendenix.icmynet.model.netflow.interfaces;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of ExporterInterfaceTotal records in grain g2.
 */
@Entity
@Table(name = "exporter_interface_total_g2", schema = "netflow")
public class ExporterInterfaceTotalG2 extends ExporterInterfaceTotal {

	private static final long serialVersionUID = 1L;
}
