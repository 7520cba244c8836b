package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's measures of the collector's own statistics: packets and flows
 * per second, stored nodes and counters, the times of database writes, aggregation, alarm checks
 * and e-mail, and heap use.
 */
public enum SystemContent {
	PACKETS, FLOWS, NODES, COUNTERS, WRITES, AGGREGATE, ALARMS, EMAIL, HEAP;

	public boolean isNodes() {
		return this == NODES;
	}

	public boolean isWrites() {
		return this == WRITES;
	}

	public boolean isHeap() {
		return this == HEAP;
	}
}
