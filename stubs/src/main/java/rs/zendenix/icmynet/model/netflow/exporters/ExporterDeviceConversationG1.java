package rs.zendenix.icmynet.model.netflow.exporters;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's conversation traffic of exporters in grain g1.
 */
@Entity
@Table(name = "exporter_device_conversation_g1", schema = "netflow")
public class ExporterDeviceConversationG1 extends ExporterDeviceConversation {

	private static final long serialVersionUID = 1L;
}
