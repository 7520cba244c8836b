package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's kinds of traffic data a request asks for: the object's total
 * (by its parts) or its traffic by AS, conversation, host, protocol, QoS or service.
 */
public enum Type {
	TOTAL, AS, CONVERSATION, HOST, PROTOCOL, QOS, SERVICE
}
