/*
 * Request with no payload of its own beyond the session given to the base command; its type
 * parameter ties the reply to FlowConfigPrepareExportResponse.
 */
package rs.zendenix.icmynet.flow.client.settings.commands.exportimport;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowConfigPrepareExportCommand extends Command<FlowConfigPrepareExportResponse> {
    private static final long serialVersionUID = 1L;

    public FlowConfigPrepareExportCommand() {
        super();
    }

    public FlowConfigPrepareExportCommand(SecureSession session) {
        super(session);
    }

}
