package rs.zendenix.icmynet.model.netflow.alarm;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Stand-in for the host platform's JPA metamodel of NetflowAlarm (the attributes its Criteria
 * queries name); the persistence provider fills the fields.
 */
@StaticMetamodel(NetflowAlarm.class)
public class NetflowAlarm_ {

	public static volatile SingularAttribute<NetflowAlarm, NetflowAlarmScopeType> scopeType;
	public static volatile SingularAttribute<NetflowAlarm, String> scopeId;
}
