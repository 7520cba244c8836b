package rs.zendenix.icmynet.model.netflow.interfaces;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * Stand-in for the host platform's record of conversation traffic on an interface of an exporter:
 * what one source and one destination (port, protocol) sent out of (Out) and into (In) the
 * interface in one sample, and whether the source opened the conversation. Initiator and responder
 * counters are not stored: a query fills them.
 */
@MappedSuperclass
public abstract class ExporterInterfaceConversation extends CommonEntity {

	private static final long serialVersionUID = 1L;

	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress exporterAddress;
	private Integer interfaceNumber;
	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress sourceAddress;
	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress destinationAddress;
	private Integer portNumber;
	private Integer protocolNumber;
	private boolean isSourceInitiator;
	private long bytesSrcIn;
	private long bytesDstIn;
	private long bytesSrcOut;
	private long bytesDstOut;
	private long packetsSrcIn;
	private long packetsDstIn;
	private long packetsSrcOut;
	private long packetsDstOut;
	private long flowsSrcIn;
	private long flowsDstIn;
	private long flowsSrcOut;
	private long flowsDstOut;
	@Transient
	private long bytesInit;
	@Transient
	private long bytesResp;
	@Transient
	private long packetsInit;
	@Transient
	private long packetsResp;
	@Transient
	private long flowsInit;
	@Transient
	private long flowsResp;

	@Override
	public Object getSeriesId() {
		return sourceAddress + " <=> " + destinationAddress + " : " + portNumber + " : " + protocolNumber;
	}

	public void setExporterAddress(IPAddress exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public void setInterfaceNumber(Integer interfaceNumber) {
		this.interfaceNumber = interfaceNumber;
	}

	public void setSourceAddress(IPAddress sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public void setDestinationAddress(IPAddress destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public void setPortNumber(Integer portNumber) {
		this.portNumber = portNumber;
	}

	public void setProtocolNumber(Integer protocolNumber) {
		this.protocolNumber = protocolNumber;
	}

	public boolean isSourceInitiator() {
		return isSourceInitiator;
	}

	public void setIsSourceInitiator(Boolean isSourceInitiator) {
		this.isSourceInitiator = isSourceInitiator;
	}

	public long getBytesSrcIn() {
		return bytesSrcIn;
	}

	public void setBytesSrcIn(long bytesSrcIn) {
		this.bytesSrcIn = bytesSrcIn;
	}

	public long getBytesDstIn() {
		return bytesDstIn;
	}

	public void setBytesDstIn(long bytesDstIn) {
		this.bytesDstIn = bytesDstIn;
	}

	public long getBytesSrcOut() {
		return bytesSrcOut;
	}

	public void setBytesSrcOut(long bytesSrcOut) {
		this.bytesSrcOut = bytesSrcOut;
	}

	public long getBytesDstOut() {
		return bytesDstOut;
	}

	public void setBytesDstOut(long bytesDstOut) {
		this.bytesDstOut = bytesDstOut;
	}

	public long getPacketsSrcIn() {
		return packetsSrcIn;
	}

	public void setPacketsSrcIn(long packetsSrcIn) {
		this.packetsSrcIn = packetsSrcIn;
	}

	public long getPacketsDstIn() {
		return packetsDstIn;
	}

	public void setPacketsDstIn(long packetsDstIn) {
		this.packetsDstIn = packetsDstIn;
	}

	public long getPacketsSrcOut() {
		return packetsSrcOut;
	}

	public void setPacketsSrcOut(long packetsSrcOut) {
		this.packetsSrcOut = packetsSrcOut;
	}

	public long getPacketsDstOut() {
		return packetsDstOut;
	}

	public void setPacketsDstOut(long packetsDstOut) {
		this.packetsDstOut = packetsDstOut;
	}

	public long getFlowsSrcIn() {
		return flowsSrcIn;
	}

	public void setFlowsSrcIn(long flowsSrcIn) {
		this.flowsSrcIn = flowsSrcIn;
	}

	public long getFlowsDstIn() {
		return flowsDstIn;
	}

	public void setFlowsDstIn(long flowsDstIn) {
		this.flowsDstIn = flowsDstIn;
	}

	public long getFlowsSrcOut() {
		return flowsSrcOut;
	}

	public void setFlowsSrcOut(long flowsSrcOut) {
		this.flowsSrcOut = flowsSrcOut;
	}

	public long getFlowsDstOut() {
		return flowsDstOut;
	}

	public void setFlowsDstOut(long flowsDstOut) {
		this.flowsDstOut = flowsDstOut;
	}

	public long getBytesInit() {
		return bytesInit;
	}

	public void setBytesInit(Long bytesInit) {
		this.bytesInit = bytesInit;
	}

	public long getBytesResp() {
		return bytesResp;
	}

	public void setBytesResp(Long bytesResp) {
		this.bytesResp = bytesResp;
	}

	public long getPacketsInit() {
		return packetsInit;
	}

	public void setPacketsInit(Long packetsInit) {
		this.packetsInit = packetsInit;
	}

	public long getPacketsResp() {
		return packetsResp;
	}

	public void setPacketsResp(Long packetsResp) {
		this.packetsResp = packetsResp;
	}

	public long getFlowsInit() {
		return flowsInit;
	}

	public void setFlowsInit(Long flowsInit) {
		this.flowsInit = flowsInit;
	}

	public long getFlowsResp() {
		return flowsResp;
	}

	public void setFlowsResp(Long flowsResp) {
		this.flowsResp = flowsResp;
	}
}
