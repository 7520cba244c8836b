package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;

/**
 * Stand-in for the host platform's cache of subnets (entity Subnet) by id, filled from the
 * database on first request of each.
 */
public class SubnetCache {

	private static final SubnetCache instance = new SubnetCache();

	private final Map<Long, Subnet> subnets = new ConcurrentHashMap<Long, Subnet>();

	public static SubnetCache getInstance() {
		return instance;
	}

	public Subnet get(Long id) {
		return subnets.computeIfAbsent(id, key -> {
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				return em.find(Subnet.class, key);
			} finally {
				em.close();
			}
		});
	}

	public String getName(Long id) {
		return get(id).getSubnetName();
	}

	/** Forgets what was read, after the structure changed. */
	public void clearCache() {
		subnets.clear();
	}
}
