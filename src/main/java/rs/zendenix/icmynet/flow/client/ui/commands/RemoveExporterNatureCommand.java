/*
 * Carries the id of one exporter in a command whose response type is RemoveExporterNatureResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class RemoveExporterNatureCommand extends Command<RemoveExporterNatureResponse> {

    private static final long serialVersionUID = 1L;
    private Long exporterId;

    /**
     * Leaves exporterId null until setExporterId is called.
     */
    public RemoveExporterNatureCommand() {
    }

    /**
     * Takes the id first and the session second.
     */
    public RemoveExporterNatureCommand(Long id, SecureSession session) {
        super(session);
        this.exporterId = id;
    }

    public Long getExporterId() {
        return exporterId;
    }

    public void setExporterId(Long exporterId) {
        this.exporterId = exporterId;
    }
}
