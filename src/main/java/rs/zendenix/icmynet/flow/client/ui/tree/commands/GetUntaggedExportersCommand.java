package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 *         Command for retrieving exporters with no tag.
 */
public class GetUntaggedExportersCommand extends Command<GetUntaggedExportersResponse> {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public GetUntaggedExportersCommand() {
	}

	/**
	 * Constructor
	 * @param secureSession
	 */
	public GetUntaggedExportersCommand(SecureSession secureSession) {
		// This command carries no parameters beyond the session handed to the base Command.
		super(secureSession);
	}

}
