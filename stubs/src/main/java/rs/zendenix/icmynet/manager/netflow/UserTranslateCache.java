package rs.zendenix.icmynet.manager.netflow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;

/**
 * Stand-in for the host platform's cache of end-user names by user id (as text): the user name,
 * or with its domain as "domain\\name". An unknown id is shown as given.
 */
public class UserTranslateCache {

	private static final UserTranslateCache instance = new UserTranslateCache();

	private final Map<Long, EndUser> users = new ConcurrentHashMap<Long, EndUser>();

	public static UserTranslateCache get() {
		return instance;
	}

	public String getUsername(String userId) {
		EndUser user = find(userId);
		return user == null ? userId : user.getUsername();
	}

	public String getFullUsername(String userId) {
		EndUser user = find(userId);
		return user == null ? userId : user.getDomain() + "\\" + user.getUsername();
	}

	private EndUser find(String userId) {
		Long id = Long.valueOf(userId);
		EndUser user = users.get(id);
		if (user == null) {
			EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
			try {
				user = em.find(EndUser.class, id);
			} finally {
				em.close();
			}
			if (user != null) {
				users.put(id, user);
			}
		}
		return user;
	}
}
