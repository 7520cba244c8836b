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
	public List<SubnetSet> getAllTopSets() {
		return em.createQuery("SELECT s FROM SubnetSet s WHERE s.parent IS NULL ORDER BY s.setName", SubnetSet.class).getResultList();
	}

	@Override
	public List<SubnetSet> findSubnetSetsBy(String nameFilter, String descriptionFilter, int offset, int pageSize, String orderBy,
			String direction) {
		return Queries.filtered(em, SubnetSet.class, "s", new String[][] { { "setName", nameFilter }, { "setDescription", descriptionFilter } },
				Queries.orderBy("s", "subnetName".equals(orderBy) ? "setName" : orderBy, direction, "setName")).setFirstResult(offset)
				.setMaxResults(pageSize).getResultList();
	}

	@Override
	public Long findSubnetSetsCountBy(String nameFilter, String descriptionFilter) {
		return Queries.count(em, SubnetSet.class, "s", new String[][] { { "setName", nameFilter }, { "setDescription", descriptionFilter } });
	}

	@Override
	public SubnetSet findSubnetSet(Long id) {
		return id == null ? null : em.find(SubnetSet.class, id);
	}
}
