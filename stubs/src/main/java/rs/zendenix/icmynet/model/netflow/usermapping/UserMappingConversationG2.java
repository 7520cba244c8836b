package rs.zendenix.icmynet.model.netflow.usermapping;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of UserMappingConversation records in grain g2.
 */
@Entity
@Table(name = "user_mapping_conversation_g2", schema = "netflow")
public class UserMappingConversationG2 extends UserMappingConversation {

	private static final long serialVersionUID = 1L;
}
