package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's side (first, second or both) that traffic tables sort by.
 */
public enum OrderingSel {
	PRIMARY, SECONDARY, BOTH
}
