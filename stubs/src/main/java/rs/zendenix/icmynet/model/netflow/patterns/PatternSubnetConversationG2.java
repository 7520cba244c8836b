package rs.zendenix.icmynet.model.netflow.patterns;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of PatternSubnetConversation records in grain g2.
 */
@Entity
@Table(name = "pattern_subnet_conversation_g2", schema = "netflow")
public class PatternSubnetConversationG2 extends PatternSubnetConversation {

	private static final long serialVersionUID = 1L;
}
