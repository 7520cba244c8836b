package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 *         Command for retrieving exporters for given tag ID.
 */
public class GetExportersForTagCommand extends Command<GetExportersForTagResponse> {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set, and only the setter assigns it, so a command built with either constructor
	 * carries no tag until setTagId is called.
	 */
	private Long tagId;
	
	/**
	 * Default constructor
	 */
	public GetExportersForTagCommand() {
	}
	/**
	 * Constructor
	 * @param secureSession
	 */
	public GetExportersForTagCommand(SecureSession secureSession) {
		// The session is handed to the base Command. The no-argument constructor passes none.
		super(secureSession);
	}
	/**
	 * @return tagId
	 */
	public Long getTagId() {
		return tagId;
	}
	/**
	 * @param tagId
	 */
	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}

}
