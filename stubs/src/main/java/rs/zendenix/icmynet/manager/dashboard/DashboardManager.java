package rs.zendenix.icmynet.manager.dashboard;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.elastic.NodeType;

/**
 * Stand-in for the host platform's store of dashboard charts.
 */
public interface DashboardManager {

	void setEm(EntityManager em);

	/** Deletes the charts of the node, in the caller's transaction; answers how many. */
	int deleteChartsForNode(String nodeFirstId, NodeType nodeType);
}
