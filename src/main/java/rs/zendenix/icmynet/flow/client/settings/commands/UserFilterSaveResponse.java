/*
 * Reply that reports how saving a filter ended, as one error value with a message for each case.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class UserFilterSaveResponse extends Response {
	
	private static final long serialVersionUID = 1L;
	
	public enum PersistenceError {
		
		NONE(""),
		/**
		 * This value stands for a filter name that is already used by an existing rule. getMessage
		 * returns its text.
		 */
		UNIQUE_FILTER_NAME("Rule with that name already exists.");
		
		final String message;
		
		PersistenceError(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
		
	}
	
	/**
	 * The field starts as NONE, so a reply whose error is never set reports NONE rather than null.
	 */
	private PersistenceError errorType = PersistenceError.NONE;
	
	public PersistenceError getErrorType() {
		return errorType;
	}
	
	public void setErrorType(PersistenceError errorType) {
		this.errorType = errorType;
	}

}
