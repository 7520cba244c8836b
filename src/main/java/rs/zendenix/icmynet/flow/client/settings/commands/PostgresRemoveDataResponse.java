package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Whether the old flow tables were dropped, and why not when they were not.
 */
public class PostgresRemoveDataResponse extends Response {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless setErrorMessage is called.
	 */
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
