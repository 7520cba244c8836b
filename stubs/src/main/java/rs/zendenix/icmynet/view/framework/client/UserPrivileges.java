package rs.zendenix.icmynet.view.framework.client;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;

/**
 * Stand-in for the host platform's view of what the signed-in user may do: the user's kind and
 * the level held in each module. Nobody signed in may do nothing.
 */
public class UserPrivileges {

	private final UserCredentials user;

	public UserPrivileges(UserCredentials user) {
		this.user = user;
	}

	public boolean isAdmin() {
		return user != null && user.getUserType() == UserType.ADMIN;
	}

	public boolean isGuest() {
		return user == null || user.getUserType() == UserType.GUEST;
	}

	public boolean isShowCase() {
		return user != null && user.getUserType() == UserType.SHOWCASE;
	}

	public boolean isRead(String moduleTag) {
		return user != null && user.getSecurityLevel(moduleTag) != null;
	}

	public boolean isWrite(String moduleTag) {
		return user != null && user.getSecurityLevel(moduleTag) != null && user.getSecurityLevel(moduleTag).includes(SecurityLevel.WRITE);
	}
}
