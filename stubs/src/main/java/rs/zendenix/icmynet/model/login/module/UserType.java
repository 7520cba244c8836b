package rs.zendenix.icmynet.model.login.module;

/**
 * Stand-in for the host platform's user kinds.
 */
public enum UserType {
	USER, GUEST, ADMIN, SHOWCASE
}
