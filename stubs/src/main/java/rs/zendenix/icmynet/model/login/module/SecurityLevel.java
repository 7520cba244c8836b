package rs.zendenix.icmynet.model.login.module;

/**
 * Stand-in for the host platform's module access levels, lowest first: WRITE includes READ.
 */
public enum SecurityLevel {
	READ, WRITE;

	public boolean includes(SecurityLevel required) {
		return compareTo(required) >= 0;
	}
}
