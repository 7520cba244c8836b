package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's measures of the collector's own work: packets and flows it
 * took, its counters and nodes, the time spent writing, compacting, checking alarms and sending
 * e-mail, and its heap.
 */
public enum SystemContent {
	PACKETS, FLOWS, COUNTERS, NODES, WRITES, AGGREGATE, ALARMS, EMAIL, HEAP
}
