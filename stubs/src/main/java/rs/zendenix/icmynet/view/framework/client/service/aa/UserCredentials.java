package rs.zendenix.icmynet.view.framework.client.service.aa;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.login.module.UserType;

/**
 * Stand-in for the host platform's logged-in user: id, type and the security level held in each
 * module (by module tag).
 */
public class UserCredentials implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idUser;
	private UserType userType;
	private HashMap<String, SecurityLevel> levels = new HashMap<String, SecurityLevel>();

	public UserCredentials() {
	}

	public UserCredentials(Long idUser, UserType userType, Map<String, SecurityLevel> levels) {
		this.idUser = idUser;
		this.userType = userType;
		this.levels.putAll(levels);
	}

	public Long getIdUser() {
		return idUser;
	}

	public UserType getUserType() {
		return userType;
	}

	/** The level held in the module, or null when the user has no access to it. */
	public SecurityLevel getSecurityLevel(String moduleTag) {
		return levels.get(moduleTag);
	}
}
