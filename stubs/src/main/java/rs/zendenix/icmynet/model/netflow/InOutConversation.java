package rs.zendenix.icmynet.model.netflow;

import javax.persistence.MappedSuperclass;

/**
 * Stand-in for the host platform's conversation records of an object with an inside and an
 * outside (an interface, a traffic-pattern node): what the source and the destination sent out of
 * (Out) and into (In) it.
 */
@MappedSuperclass
public abstract class InOutConversation extends Conversation {

	private static final long serialVersionUID = 1L;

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
