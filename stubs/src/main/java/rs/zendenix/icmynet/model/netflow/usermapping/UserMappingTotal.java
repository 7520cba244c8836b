package rs.zendenix.icmynet.model.netflow.usermapping;

import javax.persistence.MappedSuperclass;

import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * Stand-in for the host platform's record of the traffic an end user sent (source) and received
 * (destination) in one sample.
 */
@MappedSuperclass
public abstract class UserMappingTotal extends CommonEntity {

	private static final long serialVersionUID = 1L;

	private Long userId;
	private long bytesSrc;
	private long bytesDst;
	private long packetsSrc;
	private long packetsDst;
	private long flowsSrc;
	private long flowsDst;

	@Override
	public Object getSeriesId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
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
