package rs.zendenix.icmynet.manager.event;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import rs.zendenix.icmynet.utility.shared.EventStatistics;

/**
 * Stand-in for the host platform's event counts: the events active at a time (started by then,
 * not ended before it) whose source description starts with one of the given descriptors, by
 * level.
 */
public class EventStatisticsManager {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	public EventStatistics getEventsStatistics(Date time, String[] sourceDescriptors) {
		StringBuilder described = new StringBuilder();
		for (int i = 0; i < sourceDescriptors.length; i++) {
			described.append(i == 0 ? "" : " OR ").append("e.sourceDescription LIKE :d").append(i);
		}
		EventStatistics statistics = new EventStatistics();
		if (sourceDescriptors.length == 0) {
			return statistics;
		}
		TypedQuery<Object[]> query = em.createQuery("SELECT e.level, COUNT(e) FROM Event e WHERE (" + described
				+ ") AND e.startTime <= :time AND (e.endTime IS NULL OR e.endTime > :time) GROUP BY e.level", Object[].class);
		for (int i = 0; i < sourceDescriptors.length; i++) {
			query.setParameter("d" + i, sourceDescriptors[i] + "%");
		}
		for (Object[] row : query.setParameter("time", time).getResultList()) {
			statistics.add((Integer) row[0], (Long) row[1]);
		}
		return statistics;
	}
}
