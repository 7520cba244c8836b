package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of PatternSubnetConversation records in grain g3.
 */
@Entity
@Table(name = "pattern_subnet_conversation_g3", schema = "netflow")
public class PatternSubnetConversationG3 extends PatternSubnetConversation {

	private static final long serialVersionUID = 1L;
}
