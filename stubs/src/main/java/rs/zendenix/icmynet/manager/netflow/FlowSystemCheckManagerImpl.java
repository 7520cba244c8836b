package rs.zendenix.icmynet.manager.netflow;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.ArchiveStatus;
import rs.zendenix.icmynet.model.netflow.DatabaseStatus;

/**
 * Stand-in for the host platform's reader of the health records: the newest archive and database
 * status (a healthy empty status when none was recorded), and whether a database write that ended
 * between start and end took longer than four minutes.
 */
public class FlowSystemCheckManagerImpl implements FlowSystemCheckManager {

	static final long CRITICAL_WRITE_MILLIS = 4 * 60 * 1000;

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public ArchiveStatus getArchiveStatus() {
		List<ArchiveStatus> newest = em.createQuery("SELECT a FROM ArchiveStatus a ORDER BY a.checkTime DESC", ArchiveStatus.class)
				.setMaxResults(1).getResultList();
		return newest.isEmpty() ? new ArchiveStatus() : newest.get(0);
	}

	@Override
	public DatabaseStatus getDatabaseStatus() {
		List<DatabaseStatus> newest = em.createQuery("SELECT d FROM DatabaseStatus d ORDER BY d.checkTime DESC", DatabaseStatus.class)
				.setMaxResults(1).getResultList();
		return newest.isEmpty() ? new DatabaseStatus() : newest.get(0);
	}

	@Override
	public boolean isDatabasePerformanceCritical(Date start, Date end) {
		Long slow = em.createQuery("SELECT COUNT(w) FROM DatabaseWriteTime w WHERE w.writeTime BETWEEN :start AND :end"
				+ " AND w.durationMillis > :limit", Long.class)
				.setParameter("start", start).setParameter("end", end).setParameter("limit", CRITICAL_WRITE_MILLIS)
				.getSingleResult();
		return slow > 0;
	}
}
