package rs.zendenix.icmynet.manager.dashboard;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;

/**
 * Stand-in for the host platform's store of dashboard charts and dashboard reports.
 */
public interface DashboardManager {

	void setEm(EntityManager em);

	/** Deletes the charts of the node, in the caller's transaction; answers how many. */
	int deleteChartsForNode(String nodeFirstId, NodeType nodeType);

	List<DashboardReport> findAllDashboardReports();

	/** Stores a new report or the changes of a stored one, in the caller's transaction; answers the stored report. */
	DashboardReport updateDashboardReport(DashboardReport report);

	/** Deletes a stored report, in the caller's transaction. */
	void removeDashboardReport(DashboardReport report);
}
