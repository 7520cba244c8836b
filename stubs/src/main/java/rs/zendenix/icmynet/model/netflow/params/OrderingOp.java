package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's value that traffic tables sort by.
 */
public enum OrderingOp {
	SUM, MAX, AVG
}
