package rs.zendenix.icmynet.filter.client;

/**
 * Stand-in for the host platform's rejection of a condition in the filter builder.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
