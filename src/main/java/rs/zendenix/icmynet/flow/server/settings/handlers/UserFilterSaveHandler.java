/*
 * Saves or removes a user-defined filter through UserDefinedFilterManager, which is given this
 * handler's entity manager, inside one transaction begun before the work. Only after a successful
 * commit is ServiceController told that user-defined filter configuration changed. An
 * EntityExistsException is reported as a non-unique filter name, while other exceptions are logged
 * and reported as a plain failure. The entity manager is closed in every case.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.openjpa.persistence.EntityExistsException;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.UserFilterSaveResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.UserDefinedFilterManager;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class UserFilterSaveHandler implements CommandHandler<UserFilterSaveCommand, UserFilterSaveResponse> {	

	private static Logger logger = LogManager.getLogger(UserFilterSaveHandler.class);
	
	public Class<UserFilterSaveCommand> getCommandClass() {
		return UserFilterSaveCommand.class;
	}
	
	@Override
	public UserFilterSaveResponse handle(UserFilterSaveCommand aCommand) {
		UserFilterSaveResponse reponse = new UserFilterSaveResponse();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		UserDefinedFilterManager mngr = new UserDefinedFilterManager();
		// The transaction starts before the manager gets the entity manager, so all manager writes
		// share it.
		em.getTransaction().begin();
		mngr.setEm(em);

		try {
			// An action other than SAVE or REMOVE leaves success at the response's default, yet
			// still commits and notifies.
			switch (aCommand.getAction()) {
			case SAVE:
				mngr.saveFilter(aCommand.getUserFilter());
				reponse.setSuccess(true);
				
				break;
				
			case REMOVE:
				mngr.removeFilter(aCommand.getUserFilter());
				reponse.setSuccess(true);
				break;
			}
			commitTransaction(em);
			// Reached only if the commit returned normally. A throwing commit goes to the catch
			// blocks and sends no notification.
			ServiceController.get().notifyOnConfigurationChange(ObservationType.USER_DEFINED_FILTER);
		} catch (EntityExistsException ex) {
			rollbackTransaction(em);
			reponse.setSuccess(false);
			reponse.setErrorType(UserFilterSaveResponse.PersistenceError.UNIQUE_FILTER_NAME);
			return reponse;
		} catch (Exception ex) {
			rollbackTransaction(em);
			reponse.setSuccess(false);
			logger.error("Error while trying to persist/merge new user filter", ex);
			return reponse;
		} finally {
			if (em.isOpen()) {
				em.close();
			}
		}
		return reponse;
	}

	/**
	 * Acts only while a transaction is active, so a second call after commit or rollback does
	 * nothing.
	 */
	public void commitTransaction(EntityManager em) {
		if (em.getTransaction().isActive()) em.getTransaction().commit();
	}
	
	/**
	 * Guarded the same way, so rolling back after a commit has already ended the transaction is a
	 * no-op.
	 */
	public void rollbackTransaction(EntityManager em) {
		if (em.getTransaction().isActive()) em.getTransaction().rollback();
	}
}
