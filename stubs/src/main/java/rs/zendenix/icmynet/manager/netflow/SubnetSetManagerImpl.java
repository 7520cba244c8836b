package rs.zendenix.icmynet.manager.netflow;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;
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
	public void persistSet(SubnetSet set) {
		List<Subnet> subnets = new ArrayList<Subnet>(set.getSubnets());
		List<SubnetSet> children = new ArrayList<SubnetSet>(set.getChildren());
		set.getSubnets().clear();
		set.getChildren().clear();
		SubnetSet parent = set.getParent() == null ? null : em.find(SubnetSet.class, set.getParent().getId());
		set.setParent(parent);
		SubnetSet stored = set;
		if (set.getId() == null) {
			em.persist(set);
		} else {
			stored = em.merge(set);
			release(stored);
		}
		for (Subnet subnet : subnets) {
			stored.addSubnet(em.find(Subnet.class, subnet.getId()));
		}
		for (SubnetSet child : children) {
			stored.addChild(em.find(SubnetSet.class, child.getId()));
		}
	}

	@Override
	public void deleteSet(Long id) {
		SubnetSet set = em.find(SubnetSet.class, id);
		em.createQuery("DELETE FROM SubnetSetCounterConfiguration c WHERE c.subnetSet = :set").setParameter("set", set).executeUpdate();
		release(set);
		em.remove(set);
	}

	private void release(SubnetSet set) {
		for (Subnet subnet : em.createQuery("SELECT s FROM Subnet s WHERE s.subnetSet = :set", Subnet.class).setParameter("set", set)
				.getResultList()) {
			subnet.setSubnetSet(null);
		}
		for (SubnetSet child : em.createQuery("SELECT s FROM SubnetSet s WHERE s.parent = :set", SubnetSet.class).setParameter("set", set)
				.getResultList()) {
			child.setParent(null);
		}
		set.getSubnets().clear();
		set.getChildren().clear();
	}

	@Override
	public SubnetSet findSubnetSet(Long id) {
		return id == null ? null : em.find(SubnetSet.class, id);
	}
}
