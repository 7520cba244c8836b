package rs.zendenix.icmynet.manager.netflow;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsDTO;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsTableWrapperDTO;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;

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

	/** How an alarm's scope id may extend an object's id (an interface "12-3" within exporter "12"). */
	public interface ScopeIdMatch {
		String likePattern(String id);
	}

	public static class StartsWith implements ScopeIdMatch {
		@Override
		public String likePattern(String id) {
			return id + "-%";
		}
	}

	public static class EndsWith implements ScopeIdMatch {
		@Override
		public String likePattern(String id) {
			return "%-" + id;
		}
	}

	/** Alarms of the scope type on the scope id, or on every object of the type (no scope id). */
	public List<NetflowAlarm> getAlarmsForScopeNullable(NetflowAlarmScopeType scopeType, String scopeId) {
		return em.createQuery("SELECT a FROM NetflowAlarm a WHERE a.scopeType = :type AND (a.scopeId = :id OR a.scopeId IS NULL)",
				NetflowAlarm.class).setParameter("type", scopeType).setParameter("id", scopeId).getResultList();
	}

	/**
	 * Alarms of the scope types on the scope id or on an id that extends it, and when
	 * anyScopeId is set also those on every object of their type (no scope id).
	 */
	public List<NetflowAlarm> getAlarmsForScopeIdOrAnyScopeIdAndScopeTypeList(List<NetflowAlarmScopeType> scopeTypes, String scopeId,
			ScopeIdMatch match, boolean anyScopeId) {
		return em.createQuery("SELECT a FROM NetflowAlarm a WHERE a.scopeType IN :types AND (a.scopeId = :id OR a.scopeId LIKE :extended"
				+ (anyScopeId ? " OR a.scopeId IS NULL)" : ")"), NetflowAlarm.class).setParameter("types", scopeTypes)
				.setParameter("id", scopeId).setParameter("extended", match.likePattern(scopeId)).getResultList();
	}

	/**
	 * The events of a node (nodeType with its ids: an interface by exporter and SNMP index, a
	 * subnet or set by pattern and its own id) and everything within it, active at any time of the
	 * timeframe (epoch milliseconds).
	 */
	public List<AlarmsDTO> getAllAlarmsNativeSql(String nodeFirstID, String nodeSecondId, String nodeType, String timeframeStart,
			String timeframeEnd, String interfaceSNMP) {
		return events(descriptor(nodeFirstID, nodeSecondId, nodeType, interfaceSNMP), timeframeStart, timeframeEnd);
	}

	/** As getAllAlarmsNativeSql, narrowed to the events of one view (HOST, SERVICE, ...) of the node. */
	public AlarmsTableWrapperDTO getTableAlarmsNativeSql(String nodeFirstID, String nodeSecondId, String nodeType, String view,
			String timeframeStart, String timeframeEnd, String interfaceSNMP, String patternsTab) {
		String descriptor = descriptor(nodeFirstID, nodeSecondId, nodeType, interfaceSNMP);
		return new AlarmsTableWrapperDTO(view, events(descriptor + "-" + view + "(", timeframeStart, timeframeEnd));
	}

	/** The events still active. */
	public List<AlarmsDTO> getAllDashboardAlarms() {
		return em.createQuery("SELECT e FROM Event e WHERE e.endTime IS NULL ORDER BY e.startTime DESC", Event.class).getResultList()
				.stream().map(AlarmsDTO::new).collect(Collectors.toList());
	}

	private String descriptor(String nodeFirstID, String nodeSecondId, String nodeType, String interfaceSNMP) {
		String type = nodeType.toUpperCase();
		String ids = "INTERFACE".equals(type) ? nodeFirstID + "-" + interfaceSNMP
				: nodeSecondId != null ? nodeSecondId + "-" + nodeFirstID : nodeFirstID;
		return type + "(" + ids + ")";
	}

	private List<AlarmsDTO> events(String descriptor, String timeframeStart, String timeframeEnd) {
		return em.createQuery("SELECT e FROM Event e WHERE e.sourceDescription LIKE :descriptor AND e.startTime <= :end"
				+ " AND (e.endTime IS NULL OR e.endTime >= :start) ORDER BY e.startTime DESC", Event.class)
				.setParameter("descriptor", descriptor + "%").setParameter("start", new Date(Long.parseLong(timeframeStart)))
				.setParameter("end", new Date(Long.parseLong(timeframeEnd))).getResultList().stream().map(AlarmsDTO::new)
				.collect(Collectors.toList());
	}
}
