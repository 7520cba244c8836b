package rs.zendenix.icmynet.model.netflow.usermapping;

import javax.persistence.MappedSuperclass;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * Stand-in for the host platform's record of conversation traffic of an end user: what one source
 * and one destination (port, protocol) sent in one sample, and whether the source opened the
 * conversation.
 */
@MappedSuperclass
public abstract class UserMappingConversation extends CommonEntity {

	private static final long serialVersionUID = 1L;

	private Long userId;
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
	private long bytesSrc;
	private long bytesDst;
	private long packetsSrc;
	private long packetsDst;
	private long flowsSrc;
	private long flowsDst;

	@Override
	public Object getSeriesId() {
		return sourceAddress + " <=> " + destinationAddress + " : " + portNumber + " : " + protocolNumber;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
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

	public long getBytesSrc() {
		return bytesSrc;
	}

	public void setBytesSrc(long bytesSrc) {
		this.bytesSrc = bytesSrc;
	}

	public long getBytesDst() {
		return bytesDst;
	}

	public void setBytesDst(long bytesDst) {
		this.bytesDst = bytesDst;
	}

	public long getPacketsSrc() {
		return packetsSrc;
	}

	public void setPacketsSrc(long packetsSrc) {
		this.packetsSrc = packetsSrc;
	}

	public long getPacketsDst() {
		return packetsDst;
	}

	public void setPacketsDst(long packetsDst) {
		this.packetsDst = packetsDst;
	}

	public long getFlowsSrc() {
		return flowsSrc;
	}

	public void setFlowsSrc(long flowsSrc) {
		this.flowsSrc = flowsSrc;
	}

	public long getFlowsDst() {
		return flowsDst;
	}

	public void setFlowsDst(long flowsDst) {
		this.flowsDst = flowsDst;
	}
}
