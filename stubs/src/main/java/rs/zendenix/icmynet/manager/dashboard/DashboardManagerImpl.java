package rs.zendenix.icmynet.manager.dashboard;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;

/**
 * Stand-in for the host platform's store of dashboard charts and dashboard reports, over the Chart
 * and DashboardReport entities.
 */
public class DashboardManagerImpl implements DashboardManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public int deleteChartsForNode(String nodeFirstId, NodeType nodeType) {
		return em.createQuery("DELETE FROM Chart c WHERE c.nodeFirstId = :id AND c.nodeType = :type").setParameter("id", nodeFirstId)
				.setParameter("type", nodeType.getNodeType()).executeUpdate();
	}

	@Override
	public List<DashboardReport> findAllDashboardReports() {
		return em.createNamedQuery("DashboardReport.findAll", DashboardReport.class).getResultList();
	}

	@Override
	public DashboardReport updateDashboardReport(DashboardReport report) {
		// the stored report, read back whole: merge leaves the objects it refers to unread
		DashboardReport stored = em.merge(report);
		em.flush();
		em.refresh(stored);
		return stored;
	}

	@Override
	public void removeDashboardReport(DashboardReport report) {
		em.remove(em.contains(report) ? report : em.find(DashboardReport.class, report.getId()));
	}
}
