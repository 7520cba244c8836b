package rs.zendenix.icmynet.manager.netflow;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;

/**
 * Stand-in for the host platform's view of the pattern, subnet and subnet set structure.
 */
public class StructureManagerImpl implements StructureManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public void updateCache() {
		PatternCache.getInstance().clearCache();
	}
}
