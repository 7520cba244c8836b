package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's sort direction of traffic tables.
 */
public enum OrderingDir {
	ASC, DESC
}
