package rs.zendenix.icmynet.model.elastic.exception;

/**
 * Stand-in for the host platform's exception of the traffic views: the search server failed a search.
 */
public class ElasticDatabaseGenericException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElasticDatabaseGenericException() {
	}

	public ElasticDatabaseGenericException(String message) {
		super(message);
	}
}
