package rs.zendenix.icmynet.view.framework.client.service;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's answer to a command that failed on the server, with the reason.
 */
public class CommandFailedResponse extends Response {

	private static final long serialVersionUID = 1L;

	private String message;

	public CommandFailedResponse() {
	}

	public CommandFailedResponse(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
