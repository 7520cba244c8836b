package rs.zendenix.icmynet.flow.client.ui.tree.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 *
 *         Command for retrieving search results for given string.
 */
public class GetSearchResultsCommand extends Command<GetSearchResultsResponse> {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setSearchFor is called. The string is stored exactly as passed, with no trimming
	 * or checks.
	 */
	private String searchFor;

	/**
	 * Default constructor
	 */
	public GetSearchResultsCommand() {
	}
	/**
	 * Constructor
	 * @param secureSession
	 */
	public GetSearchResultsCommand(SecureSession secureSession) {
		super(secureSession);
	}
	/**
	 * @return searchFor
	 */
	public String getSearchFor() {
		return searchFor;
	}
	/**
	 * @param searchFor
	 */
	public void setSearchFor(String searchFor) {
		this.searchFor = searchFor;
	}

}
