package rs.zendenix.icmynet.manager.netflow;

import javax.persistence.EntityManager;

/**
 * Stand-in for the host platform's view of the pattern, subnet and subnet set structure.
 */
public interface StructureManager {

	void setEm(EntityManager em);

	/** Called after the structure changed, so that what was cached of it is read again. */
	void updateCache();
}
