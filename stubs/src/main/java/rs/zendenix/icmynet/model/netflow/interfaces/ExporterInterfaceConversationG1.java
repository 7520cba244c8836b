package rs.zendenix.icmynet.model.netflow.interfaces;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's table of ExporterInterfaceConversation records in grain g1.
 */
@Entity
@Table(name = "exporter_interface_conversation_g1", schema = "netflow")
public class ExporterInterfaceConversationG1 extends ExporterInterfaceConversation {

	private static final long serialVersionUID = 1L;
}
