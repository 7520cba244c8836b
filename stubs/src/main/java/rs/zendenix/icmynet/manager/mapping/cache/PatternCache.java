package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;

/**
 * Stand-in for the host platform's cache of traffic patterns. Of it the module calls the pattern
 * names, the WHOIS rule (no address is looked up while the module's WHOIS_LOOKUP setting is off, read once and
 * again after clearCache) and clearCache, which handlers call after a configuration change.
 */
public class PatternCache {

	private static final PatternCache instance = new PatternCache();

	public static PatternCache getInstance() {
		return instance;
	}

	private final Map<Long, String> names = new ConcurrentHashMap<Long, String>();
	private Boolean whoisLookup;

	public synchronized void clearCache() {
		whoisLookup = null;
		names.clear();
	}

	/** The name of the pattern (entity Pattern), read from the database on first request. */
	public String getName(Long id) {
		return names.computeIfAbsent(id, key -> {
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				return em.find(Pattern.class, key).getPatternName();
			} finally {
				em.close();
			}
		});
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
