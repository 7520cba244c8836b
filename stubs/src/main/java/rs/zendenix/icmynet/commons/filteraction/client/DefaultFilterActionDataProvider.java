package rs.zendenix.icmynet.commons.filteraction.client;

import java.util.ArrayList;

import rs.zendenix.icmynet.commons.filteraction.client.command.FilterActionsCommand;
import rs.zendenix.icmynet.commons.filteraction.client.command.FilterActionsResponse;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Stand-in for the host platform's source of a service's filter rules: reads and stores them
 * through the host in the session.
 */
public class DefaultFilterActionDataProvider {

	private final SecureSession session;

	public DefaultFilterActionDataProvider(SecureSession session) {
		this.session = session;
	}

	/** Reads the rules (actions null) or stores the given ones, then hands the stored ones on. */
	public void execute(String serviceName, ArrayList<FilterAction> actions, ServiceResponse<FilterActionsResponse> response) {
		Framework.execute(new FilterActionsCommand(session, serviceName, actions), response);
	}
}
