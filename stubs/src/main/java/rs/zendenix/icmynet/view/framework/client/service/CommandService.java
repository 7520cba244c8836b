package rs.zendenix.icmynet.view.framework.client.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's GWT-RPC service: runs a command through the host's dispatch
 * (a command that fails there is answered with a CommandFailedResponse), and tells the host page
 * who is signed in under a session token (null for an unknown one).
 */
@RemoteServiceRelativePath("dispatch")
public interface CommandService extends RemoteService {

	Response execute(Command<?> command);

	UserCredentials getUser(String token);
}
