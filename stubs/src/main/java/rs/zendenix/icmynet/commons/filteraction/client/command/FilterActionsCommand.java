package rs.zendenix.icmynet.commons.filteraction.client.command;

import java.util.ArrayList;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

/**
 * Stand-in for the host platform's command that reads a service's filter rules, or, given rules,
 * stores them in their order first.
 */
public class FilterActionsCommand extends Command<FilterActionsResponse> {

	private static final long serialVersionUID = 1L;

	private String serviceName;
	private ArrayList<FilterAction> actions;

	public FilterActionsCommand() {
	}

	public FilterActionsCommand(SecureSession session, String serviceName, ArrayList<FilterAction> actions) {
		super(session);
		this.serviceName = serviceName;
		this.actions = actions;
	}

	public String getServiceName() {
		return serviceName;
	}

	public ArrayList<FilterAction> getActions() {
		return actions;
	}
}
