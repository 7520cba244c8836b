package rs.zendenix.icmynet.model.elastic.exception;

/**
 * Stand-in for the host platform's exception of the traffic views: nothing in the search server matches the request.
 */
public class NoDataGenericException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoDataGenericException() {
	}

	public NoDataGenericException(String message) {
		super(message);
	}
}
