package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;

/**
 * Stand-in for the host platform's store of the module's scheduled reports (entity NetflowReport).
 */
public class NetflowReportManagerImpl {

	private EntityManager em;

	public void setEm(EntityManager em) {
		this.em = em;
	}

	/** The reports on the device (an exporter or one of its interfaces). */
	public List<NetflowReport> getAllReportsByDevice(Device device) {
		return em.createQuery("SELECT r FROM NetflowReport r WHERE r.device.id = :id ORDER BY r.id", NetflowReport.class)
				.setParameter("id", device.getId()).getResultList();
	}

	/** Deletes a stored report, in the caller's transaction. */
	public void deleteEntity(NetflowReport report) {
		em.remove(em.contains(report) ? report : em.find(NetflowReport.class, report.getId()));
	}
}
