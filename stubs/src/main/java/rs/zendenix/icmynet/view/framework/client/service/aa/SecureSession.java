package rs.zendenix.icmynet.view.framework.client.service.aa;

import java.io.Serializable;

/**
 * Stand-in for the host platform's session handle: the token the server knows the user by, and
 * the tag of the module the session was opened for (for example "netflow").
 */
public class SecureSession implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	private String tag;

	public SecureSession() {
	}

	public SecureSession(String token, String tag) {
		this.token = token;
		this.tag = tag;
	}

	public String getToken() {
		return token;
	}

	public String getTag() {
		return tag;
	}
}
