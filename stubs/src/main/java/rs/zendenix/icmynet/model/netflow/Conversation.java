package rs.zendenix.icmynet.model.netflow;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Stand-in for what the host platform's conversation traffic records share: one source and one
 * destination (port, protocol) in one sample, and whether the source opened the conversation.
 * Initiator and responder counters are not stored: a query fills them.
 */
@MappedSuperclass
public abstract class Conversation extends CommonEntity {

	private static final long serialVersionUID = 1L;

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
