package rs.zendenix.icmynet.model.netflow.interfaces;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of ExporterInterfaceConversation records in grain g2.
 */
@Entity
@Table(name = "exporter_interface_conversation_g2", schema = "netflow")
public class ExporterInterfaceConversationG2 extends ExporterInterfaceConversation {

	private static final long serialVersionUID = 1L;
}
