package rs.zendenix.icmynet.view.framework.client.service;

import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's answer callback of a command: onResponse gets the handler's
 * answer; a failed call is shown to the user as a critical message; onComplete runs after either.
 */
public abstract class ServiceResponse<R extends Response> {

	public abstract void onResponse(R result);

	public void onFailure(Throwable caught) {
		Framework.fireEvent(new MessageEvent(caught));
	}

	public void onComplete() {
	}
}
