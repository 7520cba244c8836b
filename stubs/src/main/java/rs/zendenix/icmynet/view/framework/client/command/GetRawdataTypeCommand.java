package rs.zendenix.icmynet.view.framework.client.command;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Stand-in for the host platform's command that asks where raw flow data is kept.
 */
public class GetRawdataTypeCommand extends Command<GetRawdataTypeResponse> {

	private static final long serialVersionUID = 1L;

	public GetRawdataTypeCommand() {
	}

	public GetRawdataTypeCommand(SecureSession session) {
		super(session);
	}
}
