package rs.zendenix.icmynet.model.netflow.alarm;

/**
 * Stand-in for the host platform's kinds of object an alarm watches.
 */
public enum NetflowAlarmScopeType {
	EXPORTER, INTERFACE, PATTERN, SUBNET, SET, USER, DOMAIN;

	/** Whether alarms can be set on the kind; all can. */
	public boolean hasAlarms() {
		return true;
	}

	/** The kind's place among those that can have alarms. */
	public static int getIndexOf(NetflowAlarmScopeType type) {
		int index = 0;
		for (NetflowAlarmScopeType other : values()) {
			if (other == type) {
				return index;
			}
			if (other.hasAlarms()) {
				index++;
			}
		}
		return -1;
	}
}
