package rs.zendenix.icmynet.model.netflow.conf;

/**
 * Stand-in for the host platform's traffic counters whose Top-N values are kept (CHILDREN: the
 * object's children, such as an exporter's interfaces).
 */
public enum CounterType {
	AS, CHILDREN, CONVERSATION, HOST, PROTOCOL, QOS, SERVICE
}
