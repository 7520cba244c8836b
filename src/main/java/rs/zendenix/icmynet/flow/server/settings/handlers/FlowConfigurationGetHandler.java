/*
 * Builds a FlowConfiguration snapshot for the client by reading each "netflow" system property
 * through a SystemPropertiesManager bound to a fresh EntityManager, all inside one transaction.
 * When a key has no stored value (null), the code takes the default from
 * FlowConfigurationDefaults, writes it back, and uses it. This means the first read seeds the
 * store and later reads return the persisted value. The configuration is attached to the response
 * only after the commit succeeds. Any exception rolls back the transaction, marks the response as
 * failed and logs the error.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowConfigurationGetResponse;
import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Each call to handle creates its own EntityManager and properties manager, so separate calls
 * share only the logger.
 */
public class FlowConfigurationGetHandler implements CommandHandler<FlowConfigurationGetCommand, FlowConfigurationGetResponse> {

	private Logger logger = LogManager.getLogger(FlowConfigurationGetHandler.class);

	/**
	 * Returns the command type this handler answers; it must match the first type argument of
	 * CommandHandler.
	 */
	@Override
	public Class<FlowConfigurationGetCommand> getCommandClass() {
		return FlowConfigurationGetCommand.class;
	}

	/**
	 * Returns success true with a configuration only when every read and every default write has
	 * committed; on failure the configuration is never set.
	 */
	@Override
	public FlowConfigurationGetResponse handle(FlowConfigurationGetCommand command) {
		FlowConfigurationGetResponse response = new FlowConfigurationGetResponse();
		
		// The manager must be bound through setEm before any property call, which is why binding
		// happens before the try.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
		
		sm.setEm(em);
		
		try {
			// The transaction starts before the first read because missing keys trigger writes;
			// all seeded defaults become durable together at the commit, so a failure midway
			// stores none of them.
			em.getTransaction().begin();
			FlowConfiguration config = new FlowConfiguration();
			
			// Each setting follows the same steps: read the typed value, on null cast the default
			// to the matching wrapper type and persist it, then copy it into config. For example,
			// if SOCKET_PORT was never stored, getIntegerProperty returns null, the default is
			// written under "netflow", and that same value goes to setSocketPort.
			Integer intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.SOCKET_PORT.getName());
			
			if (intProperty==null) {
				// The cast must match the runtime type of getDefaultValue for this key; a mismatch
				// throws ClassCastException and aborts the whole call through the catch.
				intProperty = (Integer)FlowConfigurationDefaults.SOCKET_PORT.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.SOCKET_PORT.getName(), intProperty);
			} 
		
			config.setSocketPort(intProperty);
			
			
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.SOCKET_TIMEOUT.getName());
			
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.SOCKET_TIMEOUT.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.SOCKET_TIMEOUT.getName(), intProperty);
			} 
		
			config.setSocketTimeout(intProperty);
			
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.S_FLOW_SOCKET_PORT.getName());
			
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.S_FLOW_SOCKET_PORT.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.S_FLOW_SOCKET_PORT.getName(), intProperty);
			} 
		
			config.setSFlowSocketPort(intProperty);
			
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.S_FLOW_SOCKET_TIMEOUT.getName());
			
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.S_FLOW_SOCKET_TIMEOUT.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.S_FLOW_SOCKET_TIMEOUT.getName(), intProperty);
			} 
		
			config.setSFlowSocketTimeout(intProperty);
			
			// The database size is stored and read as a Double, so its default must also be a
			// Double for the cast to succeed.
			Double doubleProperty = sm.getDoubleProperty("netflow", FlowConfigurationDefaults.DATABASE_SIZE_GB.getName());
			
			if (doubleProperty==null) {
				doubleProperty = (Double)FlowConfigurationDefaults.DATABASE_SIZE_GB.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.DATABASE_SIZE_GB.getName(), doubleProperty);
			} 
		
			config.setMaxDatabaseSize(doubleProperty);
			
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.DATABASE_MIN_WEEKS.getName());
			
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.DATABASE_MIN_WEEKS.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.DATABASE_MIN_WEEKS.getName(), intProperty);
			}
			config.setMinDatabaseWeeks(intProperty);
			
			// Boolean settings use the same read, default and write-back steps with
			// getBooleanProperty.
			Boolean boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.DEDUPLICATION.getName());
			
			if (boolProperty==null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.DEDUPLICATION.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.DEDUPLICATION.getName(), boolProperty);
			}
			config.setDeduplication(boolProperty);
			
			boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.WHOIS_LOOKUP.getName());
			
			if (boolProperty==null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.WHOIS_LOOKUP.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.WHOIS_LOOKUP.getName(), boolProperty);
			}
			config.setWhoisLookup(boolProperty);
			
			boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.SHOULD_LOOKUP.getName());
			
			if (boolProperty==null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.SHOULD_LOOKUP.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.SHOULD_LOOKUP.getName(), boolProperty);
			}
			config.setShouldLookup(boolProperty);
			
			
			boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.SHOULD_LOOKUP.getName());
			
			if (boolProperty==null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.SHOULD_LOOKUP.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.SHOULD_LOOKUP.getName(), boolProperty);
			}
			config.setShouldLookup(boolProperty);
			
			boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.SHOULD_LOOKUP.getName());
			
			if (boolProperty==null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.SHOULD_LOOKUP.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.SHOULD_LOOKUP.getName(), boolProperty);
			}
			config.setShouldLookup(boolProperty);
			
			boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.REVERSE_DNS_LOOKUP.getName());
			
			if (boolProperty == null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.REVERSE_DNS_LOOKUP.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.REVERSE_DNS_LOOKUP.getName(), boolProperty);
			}
			config.setReverseDNSlookup(boolProperty);
			
			// The aggregation interval returned here is the value the set handler later compares
			// against when deciding whether volume alarms need new periods.
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.AGGREGATION_INTERVAL.getName());
			
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.AGGREGATION_INTERVAL.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.AGGREGATION_INTERVAL.getName(), intProperty);
			}
			config.setAggregationInterval(intProperty);
			
			boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.ELASTICSEARCH.getName());
			
			if (boolProperty == null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.ELASTICSEARCH.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.ELASTICSEARCH.getName(), boolProperty);
			}
			
			config.setElasticsearch(boolProperty);
			
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.END_USER_COLLECTION_PORT.getName());
			
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.END_USER_COLLECTION_PORT.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.END_USER_COLLECTION_PORT.getName(), intProperty);
			}
			// END_USER_COLLECTION_PORT and its timeout end up in the user-mapping fields of the
			// configuration, not in the socket fields.
			config.setUserMappingCollectionPort(intProperty);
			
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.END_USER_COLLECTION_PORT_TIMEOUT.getName());
			
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.END_USER_COLLECTION_PORT_TIMEOUT.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.END_USER_COLLECTION_PORT_TIMEOUT.getName(), intProperty);
			}
			config.setUserMappingCollectionPortTimeout(intProperty);
			
			// The Elasticsearch size limit is a Double, like the database size, while its
			// companion day limit below is an Integer.
			doubleProperty = sm.getDoubleProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_GB.getName());
			if (doubleProperty==null) {
				doubleProperty = (Double)FlowConfigurationDefaults.ELASTIC_MAX_SIZE_GB.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_GB.getName(), doubleProperty);
			}
			config.setElasticMaxDbSize(doubleProperty);
			
			intProperty = sm.getIntegerProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_DAYS.getName());
			if (intProperty==null) {
				intProperty = (Integer)FlowConfigurationDefaults.ELASTIC_MAX_SIZE_DAYS.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.ELASTIC_MAX_SIZE_DAYS.getName(), intProperty);
			}
			config.setElasticDbSizeDays(intProperty);
			
			// All four REMOTE_NFA_* settings are stored as text, including the port, so
			// setRemotePort receives a String rather than an Integer.
			String textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_IP.getName());
			if (textProperty == null) {
				textProperty = (String)FlowConfigurationDefaults.REMOTE_NFA_IP.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_IP.getName(), textProperty);
			}
			config.setRemoteIp(textProperty);
			
			textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_PORT.getName());
			if (textProperty == null) {
				textProperty = (String)FlowConfigurationDefaults.REMOTE_NFA_PORT.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_PORT.getName(), textProperty);
			}
			config.setRemotePort(textProperty);
			
			textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_USERNAME.getName());
			if (textProperty == null) {
				textProperty = (String)FlowConfigurationDefaults.REMOTE_NFA_USERNAME.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_USERNAME.getName(), textProperty);
			}
			config.setRemoteUsername(textProperty);
			
			textProperty = sm.getTextProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_PASSWORD.getName());
			if (textProperty == null) {
				textProperty = (String)FlowConfigurationDefaults.REMOTE_NFA_PASSWORD.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.REMOTE_NFA_PASSWORD.getName(), textProperty);
			}
			config.setRemotePassword(textProperty);
			
			boolProperty = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.CLEAN_POSTGRES_DATA.getName());
			if (boolProperty == null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.CLEAN_POSTGRES_DATA.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.CLEAN_POSTGRES_DATA.getName(), boolProperty);
			}
			config.setCleanData(boolProperty);
			
			String cleanDataKey = FlowConfigurationDefaults.CLEAN_POSTGRES_DATA.getName();
			boolProperty = sm.getBooleanProperty("netflow", cleanDataKey);
			if (boolProperty == null) {
				boolProperty = (Boolean)FlowConfigurationDefaults.CLEAN_POSTGRES_DATA.getDefaultValue();
				sm.setSystemProperty("netflow", FlowConfigurationDefaults.CLEAN_POSTGRES_DATA.getName(), boolProperty);
			}
			config.setCleanData(boolProperty);
			
			// Commit comes before the success flag and the configuration are set, so a failing
			// commit lands in the catch and the response never reports success for defaults that
			// were not persisted.
			em.getTransaction().commit();
			response.setSuccess(true);
			response.setConfiguration(config);
			
		} catch (Exception e) {
			// The isActive guard is needed because the exception may come from begin or commit,
			// when no transaction is active, and rollback on an inactive transaction throws
			// IllegalStateException.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			response.setSuccess(false);
			logger.error("Could not get configuration", e);
			// This early return skips the final return; the finally block still runs before
			// control leaves.
			return response;
		} finally {
			// After a commit or a rollback the transaction is no longer active, so on both normal
			// paths the EntityManager is closed here.
			if (!em.getTransaction().isActive()) {
				em.close();
			}
		}
		
		return response;
			
		
	}

}
