package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;

/**
 * Stand-in for the host platform's store of the module's scheduled reports (entity NetflowReport).
 */
public interface NetflowReportManager {

	void setEm(EntityManager em);

	List<NetflowReport> getAllReports();

	/** The report of the name, or null. */
	NetflowReport getReportByName(String name);

	/** Stores a new report or the changes of a stored one, in the caller's transaction; answers the stored report. */
	NetflowReport saveOrUpdateReport(NetflowReport report);

	/** Deletes a stored report, in the caller's transaction. */
	void removeReport(NetflowReport report);

	/** The reports on the device (an exporter or one of its interfaces). */
	List<NetflowReport> getAllReportsByDevice(Device device);

	/** Deletes a stored report, in the caller's transaction. */
	void deleteEntity(NetflowReport report);
}
