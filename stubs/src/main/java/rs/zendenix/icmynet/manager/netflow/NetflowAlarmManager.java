package rs.zendenix.icmynet.manager.netflow;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;

/**
 * Stand-in for the host platform's store of alarm definitions.
 */
public interface NetflowAlarmManager {

	void setEm(EntityManager em);

	List<NetflowAlarm> getAllAlarms();

	Optional<NetflowAlarm> findAlarmByName(String name);

	/**
	 * Stores the alarm; when it is an edit of a stored alarm, the events its earlier definition
	 * raised and that are still active are closed. Returns the stored alarm.
	 */
	NetflowAlarm persistAlarmAndOptionallyTerminateEvents(NetflowAlarm alarm, EventManager eventManager);

	void removeAlarm(Long id);

	/** Closes the active events that the alarm of that name raised. */
	void closeAllActiveEventsForAlarmName(String name, EventManager eventManager);
}
