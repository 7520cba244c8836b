package rs.zendenix.icmynet.view.framework.client.ui.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Stand-in for the host platform's command that lists the user accounts; the filter narrows the
 * list by user name (null: all users).
 */
public class GetAllUsersCommand extends Command<GetAllUsersResponse> {

	private static final long serialVersionUID = 1L;

	private String filter;

	public GetAllUsersCommand() {
	}

	public GetAllUsersCommand(SecureSession session, String filter) {
		super(session);
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}
}
