package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's ranking measure of a Top-N table: volume (sum) or peak
 * throughput (max), or average.
 */
public enum OrderingOp {
	SUM, MAX, AVG
}
