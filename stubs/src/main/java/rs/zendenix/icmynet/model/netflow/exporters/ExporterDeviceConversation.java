package rs.zendenix.icmynet.model.netflow.exporters;

import javax.persistence.MappedSuperclass;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.SrcDstConversation;

/**
 * Stand-in for the host platform's conversation traffic of an exporter: what one source sent to
 * one destination (port, protocol) and back in one sample, and whether the source opened the
 * conversation. Initiator and responder counters are not stored: a query fills them.
 */
@MappedSuperclass
public abstract class ExporterDeviceConversation extends SrcDstConversation {

	private static final long serialVersionUID = 1L;

	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress exporterAddress;

	public void setExporterAddress(IPAddress exporterAddress) {
		this.exporterAddress = exporterAddress;
	}
}
