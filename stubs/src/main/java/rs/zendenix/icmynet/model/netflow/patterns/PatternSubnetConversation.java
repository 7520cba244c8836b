package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.MappedSuperclass;

import rs.zendenix.icmynet.model.netflow.InOutConversation;

/**
 * Stand-in for the host platform's record of conversation traffic of a traffic-pattern node (the
 * pattern, a subnet or a set): what one source and one destination (port, protocol) sent out of
 * and into the node in one sample, and whether the source opened the conversation.
 */
@MappedSuperclass
public abstract class PatternSubnetConversation extends InOutConversation {

	private static final long serialVersionUID = 1L;

	private Long patternId;
	private Long subnetId;
	private Long setId;

	public void setPatternId(Long patternId) {
		this.patternId = patternId;
	}

	public void setSubnetId(Long subnetId) {
		this.subnetId = subnetId;
	}

	public void setSetId(Long setId) {
		this.setId = setId;
	}
}
