/*
 * Keeps one shared instance, created lazily under the class lock. The constructor reads the
 * setting before registering for SHOULD_WHOIS. Each later announcement rereads the database and
 * replaces the cached flag.
 */
package rs.zendenix.icmynet.flow.server.service;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationObserver;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;

/**
 * Whether WHOIS lookups are allowed: the module's WHOIS_LOOKUP setting (on while never stored),
 * read at first use and again whenever a change of it is announced (SHOULD_WHOIS).
 */
public class WhoisServiceAllowance implements ConfigurationObserver {

	private static WhoisServiceAllowance instance;

	/**
	 * Written by the observer callback and read by any caller's thread. Volatile makes each new
	 * value visible to them without a lock.
	 */
	private volatile boolean allowedWhois;

	private WhoisServiceAllowance() {
		allowedWhois = readConfiguration();
		ServiceController.get().registerObserver(this, ObservationType.SHOULD_WHOIS);
	}

	public static synchronized WhoisServiceAllowance getInstance() {
		if (instance == null) {
			instance = new WhoisServiceAllowance();
		}
		return instance;
	}

	public boolean isAllowedWhois() {
		return allowedWhois;
	}

	@Override
	public void configurationUpdate(ObservationType type) {
		if (type == ObservationType.SHOULD_WHOIS) {
			allowedWhois = readConfiguration();
		}
	}

	private boolean readConfiguration() {
		// A fresh EntityManager is opened for each read and closed in finally, even when the
		// property lookup throws.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
			sm.setEm(em);
			Boolean lookup = sm.getBooleanProperty("netflow", FlowConfigurationDefaults.WHOIS_LOOKUP.getName());
			return lookup == null ? (Boolean) FlowConfigurationDefaults.WHOIS_LOOKUP.getDefaultValue() : lookup;
		} finally {
			em.close();
		}
	}
}
