/*
 * Saves a client-submitted FlowConfiguration as "netflow" system properties in one transaction,
 * then asks ServiceController to apply each affected area. Socket settings and user-mapping
 * settings are each notified in their own try block. If either notification rejects the change
 * with ConfigurationUpdateException, the previous port and timeout values captured before the
 * write are stored again in a new transaction. Those restored values are echoed in the response,
 * with success false. Afterwards the pattern cache is cleared. If the aggregation interval grew
 * compared with the value read before the write, volume alarms with shorter periods are moved to a
 * period derived from the new interval.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationSetResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationUpdateException;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.VolumeAlarmPeriod;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowConfigurationSetHandler implements CommandHandler<FlowConfigurationSetCommand, FlowConfigurationSetResponse> {

	private static Logger logger = LogManager.getLogger(FlowConfigurationSetHandler.class);
	
	@Override
	public Class<FlowConfigurationSetCommand> getCommandClass() {
		return FlowConfigurationSetCommand.class;
	}

	/**
	 * Declared with SecurityLevel.WRITE, whereas the get handler's handle carries no such
	 * annotation.
	 */
	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public FlowConfigurationSetResponse handle(FlowConfigurationSetCommand command) {
		FlowConfigurationSetResponse response = new FlowConfigurationSetResponse();
		
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
		
		sm.setEm(em);

		// Read before the try and before any write, so the comparison near the end uses the
		// interval saved before this call.
		int aggregationIntervalDatabase = sm.getIntegerProperty("netflow", "AGGREGATION_INTERVAL");
		
		
		try {
			// The response holds this same config object, so the later setters on
			// response.getConfiguration() in the failure branches change the configuration echoed
			// to the client.
			FlowConfiguration config = command.getConfiguration();
			response.setConfiguration(config);
			response.setSuccess(true);
			
			em.getTransaction().begin();
			
			// Old ports and timeouts are captured before the writes below; these are the only
			// values that can be restored if a listener rejects the change.
			int oldServicePort = sm.getIntegerProperty("netflow", "SOCKET_PORT");
			int oldServiceTimeout = sm.getIntegerProperty("netflow", "SOCKET_TIMEOUT");
			
			int oldSFlowServicePort = sm.getIntegerProperty("netflow", "S_FLOW_SOCKET_PORT");
			int oldSFlowServiceTimeout = sm.getIntegerProperty("netflow", "S_FLOW_SOCKET_TIMEOUT");
			
			int oldUserMappingPort = sm.getIntegerProperty("netflow", "END_USER_COLLECTION_PORT");
			int oldUserMappingTimeout = sm.getIntegerProperty("netflow", "END_USER_COLLECTION_PORT_TIMEOUT");
			
			sm.setSystemProperty("netflow", "SOCKET_PORT", config.getSocketPort());
			sm.setSystemProperty("netflow", "SOCKET_TIMEOUT", config.getSocketTimeout());
			sm.setSystemProperty("netflow", "S_FLOW_SOCKET_PORT", config.getSFlowSocketPort());
			sm.setSystemProperty("netflow", "S_FLOW_SOCKET_TIMEOUT", config.getSFlowSocketTimeout());
			
			sm.setSystemProperty("netflow", "DATABASE_SIZE_GB", config.getMaxDatabaseSize());
			sm.setSystemProperty("netflow", "DATABASE_MIN_WEEKS", config.getMinDatabaseWeeks());
			
			sm.setSystemProperty("netflow", "DEDUPLICATION", config.getDeduplication());
			
			sm.setSystemProperty("netflow", "END_USER_COLLECTION_PORT", config.getUserMappingCollectionPort());
			sm.setSystemProperty("netflow", "END_USER_COLLECTION_PORT_TIMEOUT", config.getUserMappingCollectionPortTimeout());
			
			sm.setSystemProperty("netflow", "WHOIS_LOOKUP", config.getWhoisLookup());
			sm.setSystemProperty("netflow", "SHOULD_LOOKUP", config.getShouldLookup());
			sm.setSystemProperty("netflow", "REVERSE_DNS_LOOKUP", config.getReverseDNSlookup());
			
			sm.setSystemProperty("netflow", "ELASTIC_MAX_SIZE_GB", config.getElasticMaxDbSize());
			sm.setSystemProperty("netflow", "ELASTIC_MAX_SIZE_DAYS", config.getElasticDbSizeDays());
			
			sm.setSystemProperty("netflow", "AGGREGATION_INTERVAL", config.getAggregationInterval());
			
			sm.setSystemProperty("netflow", "REMOTE_NFA_IP", config.getRemoteIp());
			sm.setSystemProperty("netflow", "REMOTE_NFA_PORT", config.getRemotePort());
			sm.setSystemProperty("netflow", "REMOTE_NFA_USERNAME", config.getRemoteUsername());
			sm.setSystemProperty("netflow", "REMOTE_NFA_PASSWORD", config.getRemotePassword());
			
			// The commit precedes every notification, so listeners run only after the new values
			// are durable.
			em.getTransaction().commit();
			// The socket notification has its own try so that a rejection restores only the four
			// socket values and the remaining notifications still run. For example, if the old
			// SOCKET_PORT was 9995 and 2055 was submitted, a failure writes 9995 back and the
			// response shows 9995 with success false.
			try {
				ServiceController.get().notifyOnConfigurationChange(ObservationType.SERVICE_PORT);				
			} catch (ConfigurationUpdateException e) {
				LinkedList<Pair<String, Integer>> toBeRolledBack = new LinkedList<>();
				
				toBeRolledBack.add(new Pair<String, Integer>("SOCKET_PORT", oldServicePort));
				toBeRolledBack.add(new Pair<String, Integer>("SOCKET_TIMEOUT", oldServiceTimeout));
				
				toBeRolledBack.add(new Pair<String, Integer>("S_FLOW_SOCKET_PORT", oldSFlowServicePort));
				toBeRolledBack.add(new Pair<String, Integer>("S_FLOW_SOCKET_TIMEOUT", oldSFlowServiceTimeout));

				response.getConfiguration().setSocketPort(oldServicePort);
				response.getConfiguration().setSocketTimeout(oldServiceTimeout);
				response.getConfiguration().setSFlowSocketPort(oldSFlowServicePort);
				response.getConfiguration().setSFlowSocketTimeout(oldSFlowServiceTimeout);
				
				response.setMessage(e.getMessage());
				response.setSuccess(false);
				
				// The transaction has already committed, so this is a compensating write in a new
				// transaction rather than a JPA rollback.
				rollback(sm, toBeRolledBack);
			}

			// These notifications are not wrapped; a ConfigurationUpdateException from any of them
			// goes to the outer catch, where the transaction is no longer active and the committed
			// properties stay as written.
			ServiceController.get().notifyOnConfigurationChange(ObservationType.ARCHIVER_PROPERTIES);
			ServiceController.get().notifyOnConfigurationChange(ObservationType.DEDUPLICATION);
			ServiceController.get().notifyOnConfigurationChange(ObservationType.REVERSE_DNS_LOOKUP);
			ServiceController.get().notifyOnConfigurationChange(ObservationType.AGGREGATION_INTERVAL);
			ServiceController.get().notifyOnConfigurationChange(ObservationType.SHOULD_WHOIS);

			// Same pattern as the socket block; if both blocks fail, the response message comes
			// from this later failure.
			try {
				ServiceController.get().notifyOnConfigurationChange(ObservationType.USER_MAPPING);
			} catch (ConfigurationUpdateException e) {
				
				LinkedList<Pair<String, Integer>> toBeRolledBack = new LinkedList<>();
				toBeRolledBack.add(new Pair<String, Integer>("END_USER_COLLECTION_PORT", oldUserMappingPort));
				toBeRolledBack.add(new Pair<String, Integer>("END_USER_COLLECTION_PORT_TIMEOUT", oldUserMappingTimeout));

				response.getConfiguration().setUserMappingCollectionPort(oldUserMappingPort);
				response.getConfiguration().setUserMappingCollectionPortTimeout(oldUserMappingTimeout);
				
				response.setMessage(e.getMessage());
				response.setSuccess(false);
				
				rollback(sm, toBeRolledBack);
			}

			PatternCache.getInstance().clearCache();
			
			int aggregationPeriodConfig = config.getAggregationInterval();
			
			// If the new aggregation interval is greater than the previously saved one, volume alarms with a shorter period have to be adjusted.
			if (aggregationPeriodConfig > aggregationIntervalDatabase) {
				// Alarms are updated through a separate EntityManager and transaction, independent
				// of the properties manager.
				NetflowAlarmManagerImpl alarmManager = new NetflowAlarmManagerImpl();
				EntityManager alarmEm = EntityManagerProvider.empInstance.getEmf().createEntityManager();
				alarmManager.setEm(alarmEm);
				alarmEm.getTransaction().begin();
				
				List<NetflowAlarm> volumeAlarms = alarmManager.getVolumeAlarms();
				boolean alarmsChangedInd = false;
			
				for (NetflowAlarm alarm : volumeAlarms) {
					if (alarm.isVolumeAlarm()) {
						VolumeAlarmPeriod period = alarm.getAlarmPeriod();
						
						// For example, if the interval grows from 5 to 15, an alarm with a
						// 10-minute period gets the period derived from 15, while a 60-minute
						// alarm is left unchanged.
						if (period.getPeriodInMinutes() < aggregationPeriodConfig) {
							alarm.setAlarmPeriod(VolumeAlarmPeriod.getAlarmPeriodFromAggregationInterval(aggregationPeriodConfig));
							alarmManager.saveOrUpdateAlarm(alarm);
							alarmsChangedInd = true;
						}
					}
				}

				alarmEm.getTransaction().commit();
				alarmEm.close();
				
				// Set only inside this branch; when the interval did not grow, the flag keeps its
				// default.
				response.setAlarmsChanged(alarmsChangedInd);
			}
			
		} catch (ConfigurationUpdateException e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			response.setSuccess(false);
			response.setMessage(e.getMessage());
			return response;
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			response.setSuccess(false);
			logger.error("Could not set configuration", e);
			return response;
		} finally {
			// Closes the handler's own EntityManager on every path; any EntityManager opened by
			// rollback is closed inside that method.
			em.close();
		}

		return response;
	}
	
	/**
	 * Writes each key and integer pair under "netflow" in a fresh transaction, then rebinds sm to
	 * it, so afterwards sm no longer uses the handler's EntityManager. No exception is caught
	 * here, so a failed write propagates to the caller. The null check in finally covers the case
	 * where createEntityManager throws before em is assigned.
	 */
	public void rollback(SystemPropertiesManager sm, Collection<Pair<String, Integer>> keyValuePairs) {
		EntityManager em = null;
		try {
			em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			em.getTransaction().begin();
			sm.setEm(em);
			for (Pair<String, Integer> keyValue : keyValuePairs) {
				sm.setSystemProperty("netflow", keyValue.getFirstValue(), keyValue.getSecondValue());
			}
			em.getTransaction().commit();
		} finally {
			if (em != null) {
				em.close();
			}
		}
	}

}
