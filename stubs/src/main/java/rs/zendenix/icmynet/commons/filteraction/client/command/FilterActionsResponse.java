package rs.zendenix.icmynet.commons.filteraction.client.command;

import java.util.ArrayList;

import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's answer: a service's filter rules in their order.
 */
public class FilterActionsResponse extends Response {

	private static final long serialVersionUID = 1L;

	private ArrayList<FilterAction> actions;

	public ArrayList<FilterAction> getActions() {
		return actions;
	}

	public void setActions(ArrayList<FilterAction> actions) {
		this.actions = actions;
	}
}
