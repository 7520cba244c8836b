package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;

/**
 * Stand-in for the host platform's store of alarm definitions.
 */
public interface NetflowAlarmManager {

	void setEm(EntityManager em);

	List<NetflowAlarm> getAllAlarms();
}
