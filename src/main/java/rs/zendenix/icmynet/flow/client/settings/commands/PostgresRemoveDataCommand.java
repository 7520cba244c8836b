/*
 * Request that carries only the session and adds no parameters of its own. Its type parameter
 * binds the reply to PostgresRemoveDataResponse.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class PostgresRemoveDataCommand extends Command<PostgresRemoveDataResponse> {
	
	private static final long serialVersionUID = 1L;

	public PostgresRemoveDataCommand() {
		
	}

	public PostgresRemoveDataCommand(SecureSession secureSession) {
		super(secureSession);
	}
}
