/*
 * Asks whether an exporter removal is still under way; it adds no fields, so only the session
 * reaches the base class, and the reply is ExporterRemovalStatusCheckResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class ExporterRemovalStatusCheckCommand extends Command<ExporterRemovalStatusCheckResponse> {

    private static final long serialVersionUID = 1L;

    public ExporterRemovalStatusCheckCommand() {
    }

    public ExporterRemovalStatusCheckCommand(SecureSession session) {
        super(session);
    }

}
