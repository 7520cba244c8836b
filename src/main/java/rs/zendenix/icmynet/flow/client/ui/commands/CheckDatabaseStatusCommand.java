/*
 * Asks for a database status check and declares no fields, so the session given to the base class
 * is its only input; the reply type is CheckDatabaseStatusResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class CheckDatabaseStatusCommand extends Command<CheckDatabaseStatusResponse> {

    private static final long serialVersionUID = 1L;

    public CheckDatabaseStatusCommand() {
    }

    public CheckDatabaseStatusCommand(SecureSession session) {
        super(session);
    }

}
