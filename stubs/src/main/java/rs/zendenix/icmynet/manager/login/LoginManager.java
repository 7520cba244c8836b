package rs.zendenix.icmynet.manager.login;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.login.User;

/**
 * Stand-in for the host platform's store of user accounts.
 */
public interface LoginManager {

	void setEm(EntityManager em);

	List<User> getAllUsers();
}
