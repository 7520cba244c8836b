package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.server.service.WhoisServiceAllowance;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;

/**
 * Stand-in for the host platform's cache of traffic patterns. Of it the module calls the pattern
 * names, the WHOIS rule (no address is looked up while the module's WHOIS_LOOKUP setting is off, as
 * the module's WhoisServiceAllowance has it) and clearCache, which handlers call after a configuration
 * change.
 */
public class PatternCache {

	private static final PatternCache instance = new PatternCache();

	public static PatternCache getInstance() {
		return instance;
	}

	private final Map<Long, String> names = new ConcurrentHashMap<Long, String>();

	public void clearCache() {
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

	public boolean shouldSkipWhoIsCheck(IPAddress address) {
		return !WhoisServiceAllowance.getInstance().isAllowedWhois();
	}
}
