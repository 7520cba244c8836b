/*
 * Builds the raw-data handling settings for the netflow module by reading each value from the
 * "netflow" group of system properties. When a property is absent, it falls back to the matching
 * FlowConfigurationDefaults entry and writes that default back. One EntityManager is handed to
 * SystemPropertiesManagerImpl, so all reads and default writes run inside a single transaction.
 * That transaction is committed before the filled RawdataConfiguration is placed in the response.
 * Any exception rolls back the default writes, marks the response as failed and leaves its
 * configuration unset.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowRawdataGetResponse;
import rs.zendenix.icmynet.flow.shared.RawdataConfiguration;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * The command object passed to handle is never read, so every call returns the same stored
 * settings regardless of what the client sends.
 */
public class FlowRawdataGetHandler implements CommandHandler<FlowRawdataGetCommand, FlowRawdataGetResponse>{

	/**
	 * Used only to record a failed lookup; the error is logged here and reported through the
	 * response flag instead of being thrown to the caller.
	 */
	private Logger logger = LogManager.getLogger(FlowRawdataGetHandler.class);
	
	@Override
	public Class<FlowRawdataGetCommand> getCommandClass() {
		return FlowRawdataGetCommand.class;
	}

	///<summary>
	/// Funkcija koja omogucava dohvatanje postavki za rukovanje sirovim podacima
	///</summary>
	///<return>
	/// response
	///</return>
	@Override
	public FlowRawdataGetResponse handle(FlowRawdataGetCommand command) {
		// Created before the try block so the same object can be returned on both the success path
		// and the failure path.
		FlowRawdataGetResponse response = new FlowRawdataGetResponse();
		//Uzimamo entity menadzer
		EntityManager em = EntityManagerProvider.empInstance.getEmf()
				.createEntityManager();
		// The manager is given this handler's EntityManager, so the commit and rollback below also
		// cover the defaults it writes.
		SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
		//Setujemo prethodno kreirani entity menadzer
		sm.setEm(em);
		try {
				//Pokretanje transakcije
				em.getTransaction().begin();
				
				// Filled field by field below, and it only reaches the response if the commit
				// succeeds.
				RawdataConfiguration config = new RawdataConfiguration();
				//Uzimaju se podaci iz konstanti koje se nalaze u sistemskim konfiguracijama
				String textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.TEMP_FOLDER.getName());
				//Ukoliko se ne nadje setuje se nova vrednost i upisuje se u bazu
				if (textProperty == null) {
					// The default is cast to String, so a text setting whose default held another
					// type would throw a ClassCastException and end in the catch block.
					textProperty = (String) FlowConfigurationDefaults.TEMP_FOLDER.getDefaultValue();
					// Persisting the default makes the lookup self-seeding: on an empty database
					// the first call stores every missing key, and later calls take the stored
					// branch.
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.TEMP_FOLDER.getName(), textProperty);
				}
				// Each block below repeats the same read, default, write-back and set pattern. The
				// getter used (text, integer or double) and the cast on the default must both
				// match the type the RawdataConfiguration setter takes.
				config.setTempFolder(textProperty);
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.ARCHIVE_FOLDER.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.ARCHIVE_FOLDER.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.ARCHIVE_FOLDER.getName(), textProperty);
				}
				config.setArchiveFolder(textProperty);
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.LEGACY_FOLDER.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.LEGACY_FOLDER.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.LEGACY_FOLDER.getName(), textProperty);
				}
				config.setLegacyFolder(textProperty);
				Integer intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.ARCHIVE_MIN_DAYS.getName());
				if (intProperty == null) {
					// Numeric defaults are cast to Integer the same way as text defaults, so
					// ARCHIVE_MIN_DAYS and the other integer keys need Integer default values.
					intProperty = (Integer) FlowConfigurationDefaults.ARCHIVE_MIN_DAYS.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.ARCHIVE_MIN_DAYS.getName(), intProperty);
				}
				config.setMinArchiveDays(intProperty);
				intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.MIN_FREE_SPACE.getName());
				if (intProperty == null) {
					intProperty = (Integer) FlowConfigurationDefaults.MIN_FREE_SPACE.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.MIN_FREE_SPACE.getName(), intProperty);
				}
				config.setMinFreeSpace(intProperty);
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.RAWDATA_TYPE.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.RAWDATA_TYPE.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.RAWDATA_TYPE.getName(), textProperty);
				}
				config.setRawdataType(textProperty);
				//Podaci za ip adresu daljinskog racunara
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_IP.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.REMOTE_IP.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_IP.getName(), textProperty);
				}
				config.setRemoteIp(textProperty);
				//Podaci za port daljinskog racunara
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_PORT.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.REMOTE_PORT.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_PORT.getName(), textProperty);
				}
				config.setRemotePort(textProperty);
				//Podaci za username daljinskog racunara
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_USERNAME.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.REMOTE_USERNAME.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_USERNAME.getName(), textProperty);
				}
				config.setRemoteUsername(textProperty);
				//Podaci za password daljinskog racunara
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_PASSWORD.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.REMOTE_PASSWORD.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_PASSWORD.getName(), textProperty);
				}
				config.setRemotePassword(textProperty);
				//Podaci za maksimalnu velicinu elastic sirovih podataka
				Double doubleProperty = sm.getDoubleProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_GB_RAW.getName());
				// For example, if ELASTIC_MAX_SIZE_GB_RAW was never stored, getDoubleProperty
				// returns null. The Double default is then used for the response and saved, and
				// the next call reads the saved value instead.
				if (doubleProperty == null) {
					doubleProperty = (Double) FlowConfigurationDefaults.ELASTIC_MAX_SIZE_GB_RAW.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_GB_RAW.getName(), doubleProperty);
				}
				config.setElasticMaxDbSizeRaw(doubleProperty);
				intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_DAYS_RAW.getName());
				if (intProperty == null) {
					intProperty = (Integer) FlowConfigurationDefaults.ELASTIC_MAX_SIZE_DAYS_RAW.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_DAYS_RAW.getName(), intProperty);
				}
				config.setElasticDbSizeDaysRaw(intProperty);
				intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.ELASTIC_DISK_RAW.getName());
				if (intProperty == null) {
					intProperty = (Integer) FlowConfigurationDefaults.ELASTIC_DISK_RAW.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.ELASTIC_DISK_RAW.getName(), intProperty);
				}
				config.setElasticDiskRaw(intProperty);
				intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_SUM.getName());
				if (intProperty == null) {
					intProperty = (Integer) FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_SUM.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_SUM.getName(), intProperty);
				}
				config.setMaximumTimeWindowSum(intProperty);
				intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_AGG.getName());
				if (intProperty == null) {
					intProperty = (Integer) FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_AGG.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.MAXIMUM_TIME_WINDOW_AGG.getName(), intProperty);
				}
				config.setMaximumTimeWindowAgg(intProperty);
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.RAWDATA_TYPE.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.RAWDATA_TYPE.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.RAWDATA_TYPE.getName(), textProperty);
				}
				config.setRawdataType(textProperty);
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.TIME_WINDOW_SUM_UNIT.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.TIME_WINDOW_SUM_UNIT.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.TIME_WINDOW_SUM_UNIT.getName(), textProperty);
				}
				config.setTimeWindowSumUnit(textProperty);
				textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.TIME_WINDOW_AGG_UNIT.getName());
				if (textProperty == null) {
					textProperty = (String) FlowConfigurationDefaults.TIME_WINDOW_AGG_UNIT.getDefaultValue();
					sm.setSystemProperty("netflow", FlowConfigurationDefaults.TIME_WINDOW_AGG_UNIT.getName(), textProperty);
				}
				config.setTimeWindowAggUnit(textProperty);

				//Podaci se upisuju u bazu
				em.getTransaction().commit();
				// Success is flagged only after the commit, so a failure while writing defaults
				// never reaches the client as a successful result.
				response.setSuccess(true);
				//Rezultat se postavlja u response
				response.setConfiguration(config);				
		} catch (Exception e) {
			// The transaction may already be inactive, for example when begin or commit itself
			// threw. Guarding the rollback avoids a second exception from inside the catch block.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			// On failure the response carries only the false flag and no configuration; the cause
			// is available only in the log.
			response.setSuccess(false);
			logger.error("Could not get configuration", e);
		}
		finally {
			// After a successful commit or a rollback the transaction is no longer active, so the
			// EntityManager is closed on both ordinary paths.
			if (!em.getTransaction().isActive()) {
				//Ukoliko se ne nalazi vise transakcija u toku, zatvara se entity menadzer koji je otvoren
				em.close();
			}
		}		
		// Returned on every path; callers must check the success flag before relying on the
		// configuration.
		return response;
	}
}
