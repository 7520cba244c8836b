package rs.zendenix.icmynet.model.netflow.conf;

/**
 * Stand-in for the host platform's counters of a Top-N rule: how many rows each tab keeps
 * (CHILDREN: the object's parts, e.g. an exporter's interfaces).
 */
public enum CounterType {
	AS, CONVERSATION, HOST, PROTOCOL, QOS, SERVICE, CHILDREN
}
