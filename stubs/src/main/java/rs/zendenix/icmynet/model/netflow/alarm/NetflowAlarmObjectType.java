package rs.zendenix.icmynet.model.netflow.alarm;

/**
 * Stand-in for the host platform's kinds of traffic an alarm counts within its scope.
 */
public enum NetflowAlarmObjectType {
	TOTAL, AS, CONVERSATION, HOST, PROTOCOL, QOS, SERVICE;

	public static int getIndexOf(NetflowAlarmObjectType type) {
		return type.ordinal();
	}
}
