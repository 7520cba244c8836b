package rs.zendenix.icmynet.manager.event.descriptor;

import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;

/**
 * Stand-in for the host platform's starts of event source descriptions for SQL LIKE: of an object
 * itself, TYPE(id), and of the objects within it, TYPE(id- (an exporter's interfaces).
 */
public final class SqlLikeSourceDescBuilder {

	private SqlLikeSourceDescBuilder() {
	}

	public static String of(NetflowAlarmScopeType type, Long id) {
		return type + "(" + id + ")";
	}

	public static String stub(NetflowAlarmScopeType type, Long id) {
		return type + "(" + id + "-";
	}
}
