package rs.zendenix.icmynet.manager.mapping.cache;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;

/**
 * Stand-in for the host platform's cache of traffic patterns. Of it the module calls the WHOIS
 * rule (no address is looked up while the module's WHOIS_LOOKUP setting is off, read once and
 * again after clearCache) and clearCache, which handlers call after a configuration change.
 */
public class PatternCache {

	private static final PatternCache instance = new PatternCache();

	public static PatternCache getInstance() {
		return instance;
	}

	private Boolean whoisLookup;

	public synchronized void clearCache() {
		whoisLookup = null;
	}

	public synchronized boolean shouldSkipWhoIsCheck(IPAddress address) {
		if (whoisLookup == null) {
			whoisLookup = readWhoisLookup();
		}
		return !whoisLookup;
	}

	private boolean readWhoisLookup() {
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
