package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.MappedSuperclass;

import rs.zendenix.icmynet.model.netflow.CommonEntity;

/**
 * Stand-in for the host platform's record of the traffic out of and into one node of a traffic
 * pattern in one sample: the pattern itself, or one of its subnets or subnet sets.
 */
@MappedSuperclass
public abstract class PatternSubnetTotal extends CommonEntity {

	private static final long serialVersionUID = 1L;

	private Long patternId;
	private Long subnetId;
	private Long setId;
	private long bytesIn;
	private long bytesOut;
	private long packetsIn;
	private long packetsOut;
	private long flowsIn;
	private long flowsOut;

	@Override
	public Object getSeriesId() {
		return subnetId != null ? "sub(" + subnetId + ")" : setId != null ? "set(" + setId + ")" : "pat(" + patternId + ")";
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
}
