package rs.zendenix.icmynet.manager.netflow;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;

/**
 * Stand-in for the host platform's store of alarm definitions, over the NetflowAlarm entity.
 */
public class NetflowAlarmManagerImpl implements NetflowAlarmManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<NetflowAlarm> getAllAlarms() {
		return em.createQuery("SELECT a FROM NetflowAlarm a ORDER BY a.id", NetflowAlarm.class).getResultList();
	}

	public List<NetflowAlarm> getVolumeAlarms() {
		return em.createQuery("SELECT a FROM NetflowAlarm a WHERE a.volumeAlarm = true ORDER BY a.id", NetflowAlarm.class).getResultList();
	}

	/** Stores a new alarm or the changes of a stored one, in the caller's transaction. */
	public NetflowAlarm saveOrUpdateAlarm(NetflowAlarm alarm) {
		if (alarm.getId() == null) {
			em.persist(alarm);
			return alarm;
		}
		return em.merge(alarm);
	}

	@Override
	public Optional<NetflowAlarm> findAlarmByName(String name) {
		return em.createQuery("SELECT a FROM NetflowAlarm a WHERE a.name = :name", NetflowAlarm.class).setParameter("name", name)
				.getResultList().stream().findFirst();
	}

	@Override
	public NetflowAlarm persistAlarmAndOptionallyTerminateEvents(NetflowAlarm alarm, EventManager eventManager) {
		if (alarm.getId() != null) {
			NetflowAlarm stored = em.find(NetflowAlarm.class, alarm.getId());
			if (stored != null) {
				closeAllActiveEventsForAlarmName(stored.getName(), eventManager);
			}
		}
		return saveOrUpdateAlarm(alarm);
	}

	@Override
	public void removeAlarm(Long id) {
		NetflowAlarm alarm = em.find(NetflowAlarm.class, id);
		if (alarm != null) {
			em.remove(alarm);
		}
	}

	@Override
	public void closeAllActiveEventsForAlarmName(String name, EventManager eventManager) {
		Date now = new Date();
		for (Event event : eventManager.findAllActiveEventsActivatedBy(name)) {
			event.setEndTime(now);
		}
	}
}
