package rs.zendenix.icmynet.view.framework.client.service;

import com.google.gwt.user.client.rpc.AsyncCallback;

import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the asynchronous side of the host platform's GWT-RPC service (see CommandService).
 */
public interface CommandServiceAsync {

	void execute(Command<?> command, AsyncCallback<Response> callback);

	void getUser(String token, AsyncCallback<UserCredentials> callback);
}
