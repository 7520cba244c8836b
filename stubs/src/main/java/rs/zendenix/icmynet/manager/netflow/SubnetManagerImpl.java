package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Stand-in for the host platform's store of subnets, over the Subnet entity, keeping sets from
 * staying empty.
 */
public class SubnetManagerImpl implements SubnetManager {

	private EntityManager em;

	@Override
	public SubnetManager setEm(EntityManager em) {
		this.em = em;
		return this;
	}

	@Override
	public List<Subnet> getAllSubnets() {
		return em.createQuery("SELECT s FROM Subnet s ORDER BY s.id", Subnet.class).getResultList();
	}

	private String[][] filters(String nameFilter, String addressFilter, String descriptionFilter) {
		return new String[][] { { "subnetName", nameFilter }, { "subnetAddress", addressFilter }, { "subnetDescription", descriptionFilter } };
	}

	@Override
	public List<Subnet> findSubnetsBy(String nameFilter, String addressFilter, String descriptionFilter, int offset, int pageSize, String orderBy,
			String direction) {
		return Queries.filtered(em, Subnet.class, "s", filters(nameFilter, addressFilter, descriptionFilter),
				Queries.orderBy("s", orderBy, direction, "subnetName", "subnetAddress")).setFirstResult(offset).setMaxResults(pageSize)
				.getResultList();
	}

	@Override
	public Long findSubnetsCountBy(String nameFilter, String addressFilter, String descriptionFilter) {
		return Queries.count(em, Subnet.class, "s", filters(nameFilter, addressFilter, descriptionFilter));
	}

	@Override
	public List<Subnet> getSubnetsNotInSets() {
		return em.createQuery("SELECT s FROM Subnet s WHERE s.subnetSet IS NULL ORDER BY s.id", Subnet.class).getResultList();
	}

	public long getTotalSubnetSize() {
		return em.createQuery("SELECT COUNT(s) FROM Subnet s", Long.class).getSingleResult();
	}

	@Override
	public Subnet findSubnetByIPAddress(IPAddress address) {
		List<Subnet> found = em.createQuery("SELECT s FROM Subnet s WHERE s.subnetAddress = :address", Subnet.class)
				.setParameter("address", address.toString()).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public void persistSubnet(Subnet subnet) {
		if (subnet.getSubnetSet() != null) {
			subnet.setSubnetSet(em.find(SubnetSet.class, subnet.getSubnetSet().getId()));
		}
		if (subnet.getId() == null) {
			em.persist(subnet);
		} else {
			em.merge(subnet);
		}
	}

	@Override
	public void deleteSubnet(Long id) {
		Subnet subnet = em.find(Subnet.class, id);
		em.createQuery("DELETE FROM SubnetCounterConfiguration c WHERE c.subnet = :subnet").setParameter("subnet", subnet).executeUpdate();
		SubnetSet set = subnet.getSubnetSet();
		if (set != null) {
			set.getSubnets().remove(subnet);
		}
		em.remove(subnet);
		while (set != null && set.getSubnets().isEmpty() && set.getChildren().isEmpty()) {
			SubnetSet parent = set.getParent();
			if (parent != null) {
				parent.getChildren().remove(set);
			}
			new SubnetSetManagerImpl().setEm(em).deleteSet(set.getId());
			set = parent;
		}
	}

	@Override
	public Subnet findSubnet(Long id) {
		return id == null ? null : em.find(Subnet.class, id);
	}
}
