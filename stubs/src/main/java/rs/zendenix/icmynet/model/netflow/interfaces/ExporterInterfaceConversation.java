package rs.zendenix.icmynet.model.netflow.interfaces;

import javax.persistence.MappedSuperclass;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.InOutConversation;

/**
 * Stand-in for the host platform's record of conversation traffic on an interface of an exporter:
 * what one source and one destination (port, protocol) sent out of (Out) and into (In) the
 * interface in one sample, and whether the source opened the conversation. Initiator and responder
 * counters are not stored: a query fills them.
 */
@MappedSuperclass
public abstract class ExporterInterfaceConversation extends InOutConversation {

	private static final long serialVersionUID = 1L;

	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress exporterAddress;
	private Integer interfaceNumber;

	public void setExporterAddress(IPAddress exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public void setInterfaceNumber(Integer interfaceNumber) {
		this.interfaceNumber = interfaceNumber;
	}
}
