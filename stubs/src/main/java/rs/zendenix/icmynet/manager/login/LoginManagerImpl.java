package rs.zendenix.icmynet.manager.login;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.login.User;

/**
 * Stand-in for the host platform's store of user accounts, over the User entity.
 */
public class LoginManagerImpl implements LoginManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<User> getAllUsers() {
		return em.createQuery("SELECT u FROM User u ORDER BY u.id", User.class).getResultList();
	}
}
