package rs.zendenix.icmynet.view.framework.client.service.aa;

import java.io.Serializable;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;

/**
 * Stand-in for the host platform's session handle: the token the server knows the user by, and
 * the tag of the module the session was opened for (for example "netflow"), and the user's level
 * there.
 */
public class SecureSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	private String tag;
	private SecurityLevel level;

	public SecureSession() {
	}

	public SecureSession(String token, String tag) {
		this.token = token;
		this.tag = tag;
	}

	public SecureSession(String token, String tag, SecurityLevel level) {
		this(token, tag);
		this.level = level;
	}

	public SecurityLevel getLevel() {
		return level;
	}

	public String getToken() {
		return token;
	}

	public String getTag() {
		return tag;
	}
}
