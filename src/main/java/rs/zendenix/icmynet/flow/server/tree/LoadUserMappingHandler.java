/*
 * Serves the user-mapping tree, whose levels are all users, then domains, then user names. Given a
 * node, it loads child nodes through a UserMappingManager on a fresh EntityManager. In lazy mode
 * only the node's direct children are returned. Otherwise each child is mapped to its own
 * children, so two levels come back in one response.
 */
package rs.zendenix.icmynet.flow.server.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserMappingCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserMappingResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class LoadUserMappingHandler implements CommandHandler<LoadUserMappingCommand, LoadUserMappingResponse> {

	public Class<LoadUserMappingCommand> getCommandClass() {
		return LoadUserMappingCommand.class;
	}

	@Override
	public LoadUserMappingResponse handle(LoadUserMappingCommand cmd) {
		LoadUserMappingResponse response = new LoadUserMappingResponse();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			UserMappingManager manager = new UserMappingManager();
			manager.setEm(em);
			if (cmd.isLazyLoad()) {
				// Load only the direct children of the node
				response.setResultList(getChildren(cmd.getUserObject(), manager));
			} else {
				// Load the children and their children
				Map<CommonDisplayItem, List<CommonDisplayItem>> map = new HashMap<>();
				List<CommonDisplayItem> domains = getChildren(cmd.getUserObject(), manager);
				// From the all-users node with domains A and B, the map becomes A to A's user
				// nodes and B to B's user nodes. From a domain node, the keys are user nodes with
				// empty lists.
				for (CommonDisplayItem domain : domains) {
					map.put(domain, getChildren(domain, manager));
				}
				response.setResultMap(map);
			}
		} finally {
			// Closed whether or not loading fails; an exception goes on to the caller, and the
			// success flag below is then never set.
			if (em.isOpen()) {
				em.close();
			}
		}
		response.setSuccess(true);
		return response;
	}
	
	private List<CommonDisplayItem> getChildren(CommonDisplayItem userObject, UserMappingManager manager) {
		List<CommonDisplayItem> resultList = new ArrayList<>();
		if (userObject instanceof AllUsersNode) {
			// Load top level domains
			List<String> allDomains = manager.getAllDomains();
			for (String domain : allDomains){
				resultList.add(new UserDomainNode(domain));
			}
		} else if (userObject instanceof UserDomainNode) {
			// The domain is read back from the node's display text, so that text must match the
			// stored domain name.
			List<EndUser> endUsers = manager.findAllEndUsersForDomain(userObject.getDisplayText());
			for (EndUser endUser: endUsers) {
				resultList.add(new UserNameNode(endUser.getUserId(), endUser.getDomain(), endUser.getUsername()));
			}
		} else if (userObject instanceof UserNameNode) {
			// User nodes have no children
		}
		// Any other node type, UserNameNode included, yields an empty list rather than null.
		return resultList;
	}

}
