package rs.zendenix.icmynet.host.handlers;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.login.LoginManager;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.view.framework.client.ui.settings.commands.GetAllUsersCommand;
import rs.zendenix.icmynet.view.framework.client.ui.settings.commands.GetAllUsersResponse;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

/**
 * Stand-in host's answer to the platform command that lists user accounts (the alarm tab's
 * recipients): the stored users whose user name contains the filter.
 */
public class GetAllUsersHandler extends EmCommandHandler<GetAllUsersCommand, GetAllUsersResponse> {

	@Override
	public Class<GetAllUsersCommand> getCommandClass() {
		return GetAllUsersCommand.class;
	}

	@Override
	public GetAllUsersResponse handle(EntityManager em, GetAllUsersCommand command) {
		LoginManager logins = new LoginManagerImpl();
		logins.setEm(em);
		List<User> users = logins.getAllUsers().stream()
				.filter(user -> command.getFilter() == null || user.getUsername().contains(command.getFilter())).collect(Collectors.toList());
		GetAllUsersResponse response = new GetAllUsersResponse();
		response.setUsers(JpaUtils.removeProxiesFor(users));
		response.setSuccess(true);
		return response;
	}
}
