package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Stand-in for the host platform's store of subnet sets, over the SubnetSet entity.
 */
public class SubnetSetManagerImpl implements SubnetSetManager {

	private EntityManager em;

	@Override
	public SubnetSetManager setEm(EntityManager em) {
		this.em = em;
		return this;
	}

	@Override
	public List<SubnetSet> getAllSets() {
		return em.createQuery("SELECT s FROM SubnetSet s ORDER BY s.id", SubnetSet.class).getResultList();
	}

	@Override
	public SubnetSet findSubnetSet(Long id) {
		return id == null ? null : em.find(SubnetSet.class, id);
	}
}
