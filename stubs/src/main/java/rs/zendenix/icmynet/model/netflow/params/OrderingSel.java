package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's side a Top-N table is ranked by: the first grouping side, the
 * second, or both together.
 */
public enum OrderingSel {
	PRIMARY, SECONDARY, BOTH
}
