package rs.zendenix.icmynet.view.framework.client.command;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Stand-in for the host platform's command that asks for the e-mail settings (the reports' sender
 * address).
 */
public class GetEmailPropertiesCommand extends Command<GetEmailPropertiesResponse> {

	private static final long serialVersionUID = 1L;

	public GetEmailPropertiesCommand() {
	}

	public GetEmailPropertiesCommand(SecureSession session) {
		super(session);
	}
}
