package rs.zendenix.icmynet.view.framework.server.rpc;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;

/**
 * Stand-in for the host platform's table of logged-in users, by session token. The host's sign-in
 * is not rebuilt: the launcher opens the sessions.
 */
public class ActiveSessions {

	private static final ActiveSessions INSTANCE = new ActiveSessions();

	private final Map<String, UserCredentials> sessions = new ConcurrentHashMap<String, UserCredentials>();

	public static ActiveSessions instance() {
		return INSTANCE;
	}

	/** Opens a session for the user and returns its token. */
	public String open(UserCredentials credentials) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, credentials);
		return token;
	}

	public void close(String token) {
		sessions.remove(token);
	}

	/** The user of the session, or null when the token is unknown. */
	public UserCredentials get(String token) {
		return token == null ? null : sessions.get(token);
	}
}
