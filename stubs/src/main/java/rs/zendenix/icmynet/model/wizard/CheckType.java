package rs.zendenix.icmynet.model.wizard;

/**
 * Stand-in for the host platform's setup steps that modules check.
 */
public enum CheckType {
	NF_TRAFFIC_CHECK, PATTERN_EXISTS_CHECK, SUBNET_EXISTS_CHECK, NETFLOW_ALARM_CHECK, END_USER_EXISTS_CHECK, SYSTEM_PATTERN_CHANGED_CHECK
}
