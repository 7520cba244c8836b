package rs.zendenix.icmynet.model.login.module;

/**
 * Stand-in for the host platform's module access levels, lowest first: WRITE includes READ; their
 * numbers count up from 1 (0 is no access).
 */
public enum SecurityLevel {
	READ, WRITE;

	public int getLevel() {
		return ordinal() + 1;
	}

	public boolean includes(SecurityLevel required) {
		return compareTo(required) >= 0;
	}
}
