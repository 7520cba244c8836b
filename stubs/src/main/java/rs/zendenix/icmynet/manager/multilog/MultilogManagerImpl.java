package rs.zendenix.icmynet.manager.multilog;

import javax.persistence.EntityManager;

/**
 * Stand-in for the host platform's store of log settings; the module only hands it the entity
 * manager.
 */
public class MultilogManagerImpl {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}
}
