package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's traffic views of an object: its total, or its traffic split by
 * AS, conversation, host, protocol, QoS, service or subnet.
 */
public enum Type {
	TOTAL, AS, CONVERSATION, HOST, PROTOCOL, QOS, SERVICE, SUBNET
}
