package rs.zendenix.icmynet.model.netflow.exporters;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Stand-in for the host platform's conversation traffic of exporters in grain g3.
 */
@Entity
@Table(name = "exporter_device_conversation_g3", schema = "netflow")
public class ExporterDeviceConversationG3 extends ExporterDeviceConversation {

	private static final long serialVersionUID = 1L;
}
