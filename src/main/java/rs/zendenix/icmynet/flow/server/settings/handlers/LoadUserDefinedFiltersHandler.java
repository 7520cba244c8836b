/*
 * Loads user mapping filters for the client, either a single page or the whole list, together with
 * the total number of filters. All filters are read first to get the count; when the command
 * carries a request, its range's start index and page size select a page through a second query,
 * otherwise the full list is reused. Proxies are stripped from the returned list, and any failure
 * yields an unsuccessful response with no reason set.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.LoadUserDefinedFiltersCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.LoadUserDefinedFiltersResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.UserDefinedFilterManager;
import rs.zendenix.icmynet.model.netflow.usermapping.UserMappingFilter;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class LoadUserDefinedFiltersHandler implements
		CommandHandler<LoadUserDefinedFiltersCommand, LoadUserDefinedFiltersResponse> {
	/** The logger. */
	private static Logger logger = LogManager.getLogger(LoadUserDefinedFiltersHandler.class);

	public Class<LoadUserDefinedFiltersCommand> getCommandClass() {
		return LoadUserDefinedFiltersCommand.class;
	}

	@Override
	public LoadUserDefinedFiltersResponse handle(LoadUserDefinedFiltersCommand cmd) {
		final LoadUserDefinedFiltersResponse response = new LoadUserDefinedFiltersResponse();

		// No transaction is opened because this handler only reads.
		final EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		final UserDefinedFilterManager mngr = new UserDefinedFilterManager();
		mngr.setEm(em);

		try {
			// The full list is loaded even when paging, because its size is the total reported to
			// the client.
			final List<UserMappingFilter> allUserFilters = mngr.findAll();
			final List<UserMappingFilter> userFiltersPaged;
			if (cmd.getRequest() != null) {
				int startIndex = cmd.getRequest().getRange().getStartIndex();
				int pageSize = cmd.getRequest().getRange().getPageSize();
				userFiltersPaged = mngr.findAllPaged(startIndex, pageSize);
			} else {
				userFiltersPaged = allUserFilters;
			}
			// The result of removeProxiesFor is cast to a raw List to fit the response setter.
			response.setLoadedFilters((List) JpaUtils.removeProxiesFor(userFiltersPaged));
			response.setNumOfFilters(allUserFilters.size());
			response.setSuccess(true);
		} catch (final Exception ex) {
			response.setSuccess(false);
			logger.error("Error while loading user defined filters", ex);
			return response;
		} finally {
			// Closes the EntityManager only while it is still open, on both the success and
			// failure paths.
			if (em.isOpen()) {
				em.close();
			}
		}

		return response;
	}
}
