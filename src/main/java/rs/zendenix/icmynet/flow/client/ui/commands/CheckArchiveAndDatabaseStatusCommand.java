/*
 * A request that declares no fields of its own and expects a CheckArchiveAndDatabaseStatusResponse
 * in reply.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class CheckArchiveAndDatabaseStatusCommand extends Command<CheckArchiveAndDatabaseStatusResponse> {

    private static final long serialVersionUID = 1L;

    public CheckArchiveAndDatabaseStatusCommand() {
    }

    /**
     * Passes the session to the Command base class and sets nothing else.
     */
    public CheckArchiveAndDatabaseStatusCommand(SecureSession session) {
        super(session);
    }

}
