package rs.zendenix.icmynet.host.handlers;

import java.util.ArrayList;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.commons.filteraction.client.command.FilterActionsCommand;
import rs.zendenix.icmynet.commons.filteraction.client.command.FilterActionsResponse;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

/**
 * Stand-in host's answer to the platform command over a service's filter rules: given rules
 * replace the stored ones (in their order), then the stored ones are answered.
 */
public class FilterActionsHandler extends EmCommandHandler<FilterActionsCommand, FilterActionsResponse> {

	@Override
	public Class<FilterActionsCommand> getCommandClass() {
		return FilterActionsCommand.class;
	}

	@Override
	public FilterActionsResponse handle(EntityManager em, FilterActionsCommand command) {
		FilterActionSet set = new FilterActionManagerImpl(em).findByServiceName(command.getServiceName());
		if (command.getActions() != null) {
			em.getTransaction().begin();
			set.getActions().clear();
			for (FilterAction action : command.getActions()) {
				set.getActions().add(new FilterAction(action.getAction(), action.getCriterion()));
			}
			set = em.merge(set);
			em.getTransaction().commit();
		}
		FilterActionsResponse response = new FilterActionsResponse();
		response.setActions(new ArrayList<FilterAction>(JpaUtils.removeProxiesFor(set.getActions())));
		response.setSuccess(true);
		return response;
	}
}
