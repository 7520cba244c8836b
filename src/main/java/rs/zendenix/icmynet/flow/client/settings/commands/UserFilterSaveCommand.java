/*
 * Request that carries one user-mapping filter and whether to save it or remove it. The full
 * constructor sets both values, while the empty one leaves them null for the setters to fill.
 * Unlike the commands here that mark themselves as writes, neither constructor changes the action
 * type or the log level.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingFilter;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class UserFilterSaveCommand extends Command<UserFilterSaveResponse> {
	
	private static final long serialVersionUID = 1L;
	
	public enum Action {		
		SAVE, 
		REMOVE
	}

	private UserMappingFilter userFilter;
	private Action action;
	
	public UserFilterSaveCommand() {
		
	}
	
	public UserFilterSaveCommand(SecureSession secureSession, UserMappingFilter userFilter, Action action) {
		super(secureSession);
		this.userFilter = userFilter;
		this.action = action;
	}
	
	public UserMappingFilter getUserFilter() {
		return userFilter;
	}
	
	public void setUserFilter(UserMappingFilter userFilter) {
		this.userFilter = userFilter;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
	
}
