package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's ranking measure of a Top-N table: volume (sum) or peak
 * throughput (max).
 */
public enum OrderingOp {
	SUM, MAX
}
