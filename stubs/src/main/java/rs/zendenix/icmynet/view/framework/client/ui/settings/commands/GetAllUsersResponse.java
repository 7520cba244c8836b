package rs.zendenix.icmynet.view.framework.client.ui.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's list of user accounts.
 */
public class GetAllUsersResponse extends Response {

	private static final long serialVersionUID = 1L;

	private List<User> users;

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
