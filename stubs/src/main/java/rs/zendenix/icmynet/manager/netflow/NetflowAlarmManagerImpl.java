package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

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
}
