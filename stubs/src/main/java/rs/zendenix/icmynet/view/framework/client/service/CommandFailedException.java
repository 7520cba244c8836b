package rs.zendenix.icmynet.view.framework.client.service;

/**
 * Stand-in for the host platform's failure of a command on the server (unknown command, invalid
 * session, insufficient privileges, or the handler's own error), as the browser's answer
 * callback gets it.
 */
public class CommandFailedException extends Exception {

	private static final long serialVersionUID = 1L;


	public CommandFailedException(String message) {
		super(message);
	}
}
