package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.MappedSuperclass;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * Stand-in for the host platform's record of conversation traffic of a traffic-pattern node (the
 * pattern, a subnet or a set): what one source and one destination (port, protocol) sent out of
 * and into the node in one sample, and whether the source opened the conversation.
 */
@MappedSuperclass
public abstract class PatternSubnetConversation extends CommonEntity {

	private static final long serialVersionUID = 1L;

	private Long patternId;
	private Long subnetId;
	private Long setId;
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

	@Override
	public Object getSeriesId() {
		return sourceAddress + " <=> " + destinationAddress + " : " + portNumber + " : " + protocolNumber;
	}

	public void setPatternId(Long patternId) {
		this.patternId = patternId;
	}

	public void setSubnetId(Long subnetId) {
		this.subnetId = subnetId;
	}

	public void setSetId(Long setId) {
		this.setId = setId;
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
}
