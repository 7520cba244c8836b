package rs.zendenix.icmynet.model.netflow;

import javax.persistence.MappedSuperclass;

/**
 * Stand-in for the host platform's conversation records counted by direction: what the source
 * (Src) and the destination (Dst) sent.
 */
@MappedSuperclass
public abstract class SrcDstConversation extends Conversation {

	private static final long serialVersionUID = 1L;

	private long bytesSrc;
	private long bytesDst;
	private long packetsSrc;
	private long packetsDst;
	private long flowsSrc;
	private long flowsDst;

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
