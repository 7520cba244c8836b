package rs.zendenix.icmynet.manager.dashboard;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.elastic.NodeType;

/**
 * Stand-in for the host platform's store of dashboard charts, over the Chart entity.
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
}
