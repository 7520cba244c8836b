package rs.zendenix.icmynet.flow.usermapping;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * A user's logon that a syslog line tells of: who (user name and domain) and at which address.
 */
public class AuthEvent {

	/**
	 * Set once at construction and never changed, so an event can be passed around as it is.
	 */
	private final String username;
	private final String domain;
	private final IPAddress ipAddress;

	public AuthEvent(String username, String domain, IPAddress ipAddress) {
		this.username = username;
		this.domain = domain;
		this.ipAddress = ipAddress;
	}

	public String getUsername() {
		return username;
	}

	public String getDomain() {
		return domain;
	}

	public IPAddress getIpAddress() {
		return ipAddress;
	}
}
