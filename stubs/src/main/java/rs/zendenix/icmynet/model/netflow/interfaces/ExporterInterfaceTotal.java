package rs.zendenix.icmynet.model.netflow.interfaces;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * Stand-in for the host platform's record of the traffic out of and into one interface (by its
 * SNMP index) of an exporter in one sample; the exporter's id is not stored, the data loader fills
 * it in from the exporter's address.
 */
@MappedSuperclass
public abstract class ExporterInterfaceTotal extends CommonEntity {

	private static final long serialVersionUID = 1L;

	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress exporterAddress;
	private int interfaceNumber;
	private long bytesIn;
	private long bytesOut;
	private long packetsIn;
	private long packetsOut;
	private long flowsIn;
	private long flowsOut;
	@Transient
	private Long exporterId;

	@Override
	public Object getSeriesId() {
		return (exporterId != null ? exporterId : exporterAddress) + "-" + interfaceNumber;
	}

	public IPAddress getExporterAddress() {
		return exporterAddress;
	}

	public void setExporterAddress(IPAddress exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public void setInterfaceNumber(int interfaceNumber) {
		this.interfaceNumber = interfaceNumber;
	}

	public long getBytesIn() {
		return bytesIn;
	}

	public void setBytesIn(long bytesIn) {
		this.bytesIn = bytesIn;
	}

	public long getBytesOut() {
		return bytesOut;
	}

	public void setBytesOut(long bytesOut) {
		this.bytesOut = bytesOut;
	}

	public long getPacketsIn() {
		return packetsIn;
	}

	public void setPacketsIn(long packetsIn) {
		this.packetsIn = packetsIn;
	}

	public long getPacketsOut() {
		return packetsOut;
	}

	public void setPacketsOut(long packetsOut) {
		this.packetsOut = packetsOut;
	}

	public long getFlowsIn() {
		return flowsIn;
	}

	public void setFlowsIn(long flowsIn) {
		this.flowsIn = flowsIn;
	}

	public long getFlowsOut() {
		return flowsOut;
	}

	public void setFlowsOut(long flowsOut) {
		this.flowsOut = flowsOut;
	}

	public void setExporterId(Long exporterId) {
		this.exporterId = exporterId;
	}
}
