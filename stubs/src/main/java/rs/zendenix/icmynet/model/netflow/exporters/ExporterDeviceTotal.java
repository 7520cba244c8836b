package rs.zendenix.icmynet.model.netflow.exporters;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * Stand-in for the host platform's record of the total traffic of an exporter in one sample; the
 * exporter's id is not stored, the data loader fills it in from the exporter's address.
 */
@MappedSuperclass
public abstract class ExporterDeviceTotal extends CommonEntity {

	private static final long serialVersionUID = 1L;

	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress exporterAddress;
	private long bytes;
	private long packets;
	private long flows;
	@Transient
	private Long exporterId;

	@Override
	public Object getSeriesId() {
		return exporterId != null ? exporterId : exporterAddress;
	}

	public IPAddress getExporterAddress() {
		return exporterAddress;
	}

	public void setExporterAddress(IPAddress exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public long getPackets() {
		return packets;
	}

	public void setPackets(long packets) {
		this.packets = packets;
	}

	public long getFlows() {
		return flows;
	}

	public void setFlows(long flows) {
		this.flows = flows;
	}

	public void setExporterId(Long exporterId) {
		this.exporterId = exporterId;
	}
}
