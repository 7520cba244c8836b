package rs.zendenix.icmynet.model.elastic.exception;

/**
 * Stand-in for the host platform's exception of the traffic views: a traffic request lacks a parameter or holds a malformed one.
 */
public class BadParamsGenericException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadParamsGenericException() {
	}

	public BadParamsGenericException(String message) {
		super(message);
	}
}
