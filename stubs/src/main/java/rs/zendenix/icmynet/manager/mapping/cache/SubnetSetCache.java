package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Stand-in for the host platform's cache of subnet sets (entity SubnetSet) by id, filled from the
 * database on first request of each.
 */
public class SubnetSetCache {

	private static final SubnetSetCache instance = new SubnetSetCache();

	private final Map<Long, SubnetSet> sets = new ConcurrentHashMap<Long, SubnetSet>();

	public static SubnetSetCache getInstance() {
		return instance;
	}

	public SubnetSet get(Long id) {
		return sets.computeIfAbsent(id, key -> {
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				SubnetSet set = em.find(SubnetSet.class, key);
				if (set != null) {
					set.getSubnets().size();
				}
				return set;
			} finally {
				em.close();
			}
		});
	}

	public String getName(Long id) {
		return get(id).getSetName();
	}

	/** Forgets what was read, after the structure changed. */
	public void clearCache() {
		sets.clear();
	}
}
