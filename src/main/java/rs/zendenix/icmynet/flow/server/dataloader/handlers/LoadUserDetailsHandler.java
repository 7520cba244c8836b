package rs.zendenix.icmynet.flow.server.dataloader.handlers;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserDetailsCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.LoadUserDetailsResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Command handler for the user details loading process.
 * 
 */
public class LoadUserDetailsHandler implements
		CommandHandler<LoadUserDetailsCommand, LoadUserDetailsResponse> {

	public Class<LoadUserDetailsCommand> getCommandClass() {
		return LoadUserDetailsCommand.class;
	}

	@Override
	public LoadUserDetailsResponse handle(LoadUserDetailsCommand cmd) {
        // Entity manager instance for communication with database.
        EntityManager em = null;

        // Constructs empty response. The result will be filled-in through result of this method.
		LoadUserDetailsResponse response = new LoadUserDetailsResponse();


		// The finally block uses em without a null check, so if creating the entity manager fails,
		// a NullPointerException replaces the original exception.
		try {
            // Creates entity manager for communication with database.
			em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

            // Constructs manager that contains the methods that we need in this procedure.
			UserMappingManager manager = new UserMappingManager();

            // Sets manager entity manager instance to the instance we use in this procedure.
            manager.setEm(em);

            // Begins transaction.
            em.getTransaction().begin();

            // Loads the list of all IP addresses of user based on the specified parameters.
			List<IPAddress> userIpAddresses = manager.getActiveIpAddresses(cmd.getUsername(), cmd.getDomain(),
											  cmd.getStartTime(), cmd.getEndTime());

            // TODO: Check whether this is needed at all or can be simplified.
            // Copy elements from a list of IP addresses to the list of strings.
            ArrayList<String> resultList = new ArrayList<String>();
            for (IPAddress ip : userIpAddresses) {
                resultList.add(ip.toString());
            }

            // Sets the list of IP addresses in the result.
            response.setAllAddresses(resultList);
		} finally {
            try {
                // If the transaction is in progress, it is committed.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().commit();
                }
            } finally {
                // If the entity manager is still open, it is closed.
                if (em.isOpen()) {
                    em.close();
                }
            }
		}

		// Marks successful end of this procedure.
		response.setSuccess(true);

		// Returns the response with the data.
        return response;
	}

}
