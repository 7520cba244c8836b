/*
 * Saves a RawdataConfiguration received from the client into the "netflow" group of system
 * properties, one key per field. All writes happen inside a single transaction on a freshly
 * created EntityManager. The response echoes the submitted configuration and is marked successful
 * unless an exception occurs; in that case the writes are rolled back and the flag is cleared. The
 * EntityManager is closed whatever the outcome.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataSetResponse;
import rs.zendenix.icmynet.flow.shared.RawdataConfiguration;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowRawdataSetHandler implements CommandHandler<FlowRawdataSetCommand, FlowRawdataSetResponse> {

	private static Logger logger = LogManager.getLogger(FlowRawdataSetHandler.class);

	@Override
	public Class<FlowRawdataSetCommand> getCommandClass() {
		return FlowRawdataSetCommand.class;
	}

	/**
	 * Marked with the WRITE security level because this method changes stored settings.
	 */
	@SecureMethod(SecurityLevel.WRITE)
	@Override
	public FlowRawdataSetResponse handle(FlowRawdataSetCommand command) {
		FlowRawdataSetResponse response = new FlowRawdataSetResponse();
		//Uzimamo entity menadzer
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
		//Setujemo prethodno kreirani entity menadzer
		sm.setEm(em);
		try {
			// The configuration is not checked for null. If it is null, the first getter below
			// throws inside the open transaction, which is then rolled back, and the response is
			// flagged false.
			RawdataConfiguration config = command.getConfiguration();
			//Rezultat se postavlja u response
			response.setConfiguration(config);
			// Success is set before any write, and the catch block is the only place that clears
			// it.
			response.setSuccess(true);
			//Pokretanje transakcije
			em.getTransaction().begin();

			//Postavljaju se podaci u sistemske konfiguracije
			sm.setSystemProperty("netflow", "SERVICE_TMP_FOLDER", config.getTempFolder());
			sm.setSystemProperty("netflow", "SERVICE_ARCHIVE_FOLDER", config.getArchiveFolder());
			sm.setSystemProperty("netflow", "SERVICE_LEGACY_FOLDER", config.getLegacyFolder());
			sm.setSystemProperty("netflow", "ARCHIVE_MIN_DAYS", config.getMinArchiveDays());
			sm.setSystemProperty("netflow", "SERVICE_MIN_FREE_SPACE_MB", config.getMinFreeSpace());
			sm.setSystemProperty("netflow", "ELASTIC_MAX_SIZE_GB_RAW", config.getElasticMaxDbSizeRaw());
			sm.setSystemProperty("netflow", "ELASTIC_MAX_SIZE_DAYS_RAW", config.getElasticDbSizeDaysRaw());
			sm.setSystemProperty("netflow", "ELASTIC_DISK_RAW", config.getElasticDiskRaw());
			sm.setSystemProperty("netflow", "MAXIMUM_TIME_WINDOW_SUM", config.getMaximumTimeWindowSum());
			sm.setSystemProperty("netflow", "MAXIMUM_TIME_WINDOW_AGG", config.getMaximumTimeWindowAgg());
			sm.setSystemProperty("netflow", "REMOTE_IP", config.getRemoteIp());
			sm.setSystemProperty("netflow", "REMOTE_PORT", config.getRemotePort());
			sm.setSystemProperty("netflow", "REMOTE_USERNAME", config.getRemoteUsername());
			sm.setSystemProperty("netflow", "REMOTE_PASSWORD", config.getRemotePassword());
			sm.setSystemProperty("netflow", "RAWDATA_TYPE", config.getRawdataType());
			sm.setSystemProperty("netflow", "TIME_WINDOW_SUM_UNIT", config.getTimeWindowSumUnit());
			sm.setSystemProperty("netflow", "TIME_WINDOW_AGG_UNIT", config.getTimeWindowAggUnit());

			//Upis u bazu podataka
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			response.setSuccess(false);
			logger.error("Could not set configuration", e);
		}
		finally {
			// Closed unconditionally, after commit or rollback has ended the transaction.
			em.close();
		}
		return response;
	}
}
