package rs.zendenix.icmynet.view.commons.input;

/**
 * Stand-in for the host platform's rejection of a value typed into a checked input.
 */
public class InvalidInputException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidInputException() {
	}

	public InvalidInputException(String message) {
		super(message);
	}

	/** The rejection's text. */
	public String getValidationError() {
		return getMessage();
	}
}
