/*
 * Request for the list of tags, carrying only the secure session given to the Command base; its
 * reply is typed as GetTagsResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 *
 *         Command for retrieving tags.
 */
public class GetTagsCommand extends Command<GetTagsResponse> {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public GetTagsCommand() {
	}
	/**
	 * Constructor
	 * @param secureSession
	 */
	public GetTagsCommand(SecureSession secureSession) {
		// The session is handed straight to the Command base, and this class adds no fields of its
		// own.
		super(secureSession);
	}

}
