package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;

/**
 * Stand-in for the host platform's store of the module's scheduled reports (entity NetflowReport).
 */
public class NetflowReportManagerImpl implements NetflowReportManager {

	private EntityManager em;

	@Override
	public void setEm(EntityManager em) {
		this.em = em;
	}

	@Override
	public List<NetflowReport> getAllReports() {
		return em.createNamedQuery("NetflowReport.getAllReports", NetflowReport.class).getResultList();
	}

	@Override
	public NetflowReport getReportByName(String name) {
		return em.createQuery("SELECT r FROM NetflowReport r WHERE r.name = :name", NetflowReport.class).setParameter("name", name)
				.setMaxResults(1).getResultList().stream().findFirst().orElse(null);
	}

	@Override
	public NetflowReport saveOrUpdateReport(NetflowReport report) {
		// the stored report, read back whole: merge leaves the objects it refers to unread
		NetflowReport stored = em.merge(report);
		em.flush();
		em.refresh(stored);
		return stored;
	}

	@Override
	public void removeReport(NetflowReport report) {
		deleteEntity(report);
	}

	@Override
	public List<NetflowReport> getAllReportsByDevice(Device device) {
		return em.createQuery("SELECT r FROM NetflowReport r WHERE r.device.id = :id ORDER BY r.id", NetflowReport.class)
				.setParameter("id", device.getId()).getResultList();
	}

	@Override
	public void deleteEntity(NetflowReport report) {
		em.remove(em.contains(report) ? report : em.find(NetflowReport.class, report.getId()));
	}
}
