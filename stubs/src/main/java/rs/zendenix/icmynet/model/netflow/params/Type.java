package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's traffic views of an object: its total, or its traffic split by
 * AS, conversation, host, protocol, QoS, service or subnet; the suffix is the view's name in the
 * module's tabs.
 */
public enum Type {
	TOTAL("Total"), AS("AS"), CONVERSATION("Conversation"), HOST("Host"), PROTOCOL("Protocol"), QOS("QoS"), SERVICE("Service"),
	SUBNET("Subnet");

	private final String classSuffix;

	Type(String classSuffix) {
		this.classSuffix = classSuffix;
	}

	public String getClassSuffix() {
		return classSuffix;
	}
}
