package rs.zendenix.icmynet.view.framework.client;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * Stand-in for the host platform's client framework: the sessions the host page opened, by module
 * tag (none on the server).
 */
public class Framework {

	private static final Map<String, SecureSession> sessions = new HashMap<String, SecureSession>();

	public static SecureSession getSession(String tag) {
		return sessions.get(tag);
	}

	public static void setSession(String tag, SecureSession session) {
		sessions.put(tag, session);
	}
}
