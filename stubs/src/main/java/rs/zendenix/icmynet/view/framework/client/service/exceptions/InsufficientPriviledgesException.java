package rs.zendenix.icmynet.view.framework.client.service.exceptions;

/**
 * Stand-in for the host platform's refusal of an action the user holds no level for.
 */
public class InsufficientPriviledgesException extends Exception {

	private static final long serialVersionUID = 1L;

	public InsufficientPriviledgesException() {
	}

	public InsufficientPriviledgesException(String message) {
		super(message);
	}
}
