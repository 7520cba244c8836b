package rs.zendenix.icmynet.model.netflow.usermapping;

import javax.persistence.MappedSuperclass;

import rs.zendenix.icmynet.model.netflow.SrcDstConversation;

/**
 * Stand-in for the host platform's record of conversation traffic of an end user: what one source
 * and one destination (port, protocol) sent in one sample, and whether the source opened the
 * conversation.
 */
@MappedSuperclass
public abstract class UserMappingConversation extends SrcDstConversation {

	private static final long serialVersionUID = 1L;

	private Long userId;

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
