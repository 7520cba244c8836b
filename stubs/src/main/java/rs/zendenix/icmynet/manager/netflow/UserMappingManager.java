package rs.zendenix.icmynet.manager.netflow;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

/**
 * Stand-in for the host platform's store of end users.
 */
public class UserMappingManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public long getAllUsersCount() {
		return em.createQuery("SELECT COUNT(u) FROM EndUser u", Long.class).getSingleResult();
	}

	public EndUser findUserById(Long userId) {
		return em.find(EndUser.class, userId);
	}
}
