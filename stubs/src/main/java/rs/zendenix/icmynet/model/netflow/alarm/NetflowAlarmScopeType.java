package rs.zendenix.icmynet.model.netflow.alarm;

/**
 * Stand-in for the host platform's kinds of object an alarm watches.
 */
public enum NetflowAlarmScopeType {
	EXPORTER, INTERFACE, PATTERN, SUBNET, SET, USER, DOMAIN
}
