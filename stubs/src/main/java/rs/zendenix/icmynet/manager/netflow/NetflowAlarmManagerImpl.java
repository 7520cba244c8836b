package rs.zendenix.icmynet.manager.netflow;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsDTO;
import rs.zendenix.icmynet.model.netflow.alarm.AlarmsTableWrapperDTO;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.utility.elastic.ElasticTimeUtil;

/**
 * Stand-in for the host platform's store of alarm definitions, over the NetflowAlarm entity, and
 * reader of the module's alarm events (entity Event, module "netflow", named by the alarm that
 * raised them) for the traffic views, in SQL. A node is named as its events' source descriptions
 * name it, TYPE(scope): the scope is the first id, for an interface "exporterId-snmpIndex", for a
 * subnet or subnet set "childId-patternId"; its table rows follow a dash, TAB(key). The times are
 * the views' UTC times (yyyy-MM-dd'T'HH:mm:ss); the newest event comes first.
 */
public class NetflowAlarmManagerImpl implements NetflowAlarmManager {

	private static final String SELECT = "SELECT activatorcondition, sourcedescription, starttime, endtime FROM event WHERE module = 'netflow'";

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

	/** Deletes a stored alarm, in the caller's transaction. */
	public void deleteEntity(NetflowAlarm alarm) {
		em.remove(em.contains(alarm) ? alarm : em.find(NetflowAlarm.class, alarm.getId()));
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

	/** The node's events, its rows' included, active at some time of the time frame. */
	public List<AlarmsDTO> getAllAlarmsNativeSql(String nodeFirstId, String nodeSecondId, String nodeType, String timeframeStart,
			String timeframeEnd, String interfaceSNMP) {
		return inTimeframe(node(nodeFirstId, nodeSecondId, nodeType, interfaceSNMP) + "%", timeframeStart, timeframeEnd);
	}

	/** The events of the rows of one tab (the patterns tab, where given, else the view) of the node. */
	public AlarmsTableWrapperDTO getTableAlarmsNativeSql(String nodeFirstId, String nodeSecondId, String nodeType, String view,
			String timeframeStart, String timeframeEnd, String interfaceSNMP, String patternsTab) {
		String tab = patternsTab != null ? patternsTab : view;
		return new AlarmsTableWrapperDTO(inTimeframe(node(nodeFirstId, nodeSecondId, nodeType, interfaceSNMP) + "-" + tab + "(%",
				timeframeStart, timeframeEnd));
	}

	/** Every active event of the module. */
	public List<AlarmsDTO> getAllDashboardAlarms() {
		return read(em.createNativeQuery(SELECT + " AND endtime IS NULL ORDER BY starttime DESC"));
	}

	private static String node(String firstId, String secondId, String type, String interfaceSNMP) {
		String scope;
		switch (type) {
			case "INTERFACE":
				scope = firstId + "-" + interfaceSNMP;
				break;
			case "SUBNET":
			case "SUBNET_SET":
				scope = secondId + "-" + firstId;
				break;
			default:
				scope = firstId;
		}
		return type + "(" + scope + ")";
	}

	private List<AlarmsDTO> inTimeframe(String source, String start, String end) {
		return read(em.createNativeQuery(SELECT + " AND sourcedescription LIKE ?1 AND starttime <= ?2"
				+ " AND (endtime IS NULL OR endtime >= ?3) ORDER BY starttime DESC")
				.setParameter(1, source).setParameter(2, time(end)).setParameter(3, time(start)));
	}

	private static Timestamp time(String time) {
		return Timestamp.from(ElasticTimeUtil.getUTCInstantFromClientTime(time));
	}

	@SuppressWarnings("unchecked")
	private static List<AlarmsDTO> read(Query query) {
		return ((List<Object[]>) query.getResultList()).stream()
				.map(row -> new AlarmsDTO((String) row[0], (String) row[1], (Date) row[2], (Date) row[3])).collect(Collectors.toList());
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
}
