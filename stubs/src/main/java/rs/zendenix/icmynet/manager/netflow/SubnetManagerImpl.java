package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;

/**
 * Stand-in for the host platform's store of subnets, over the Subnet entity.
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
	public Subnet findSubnet(Long id) {
		return id == null ? null : em.find(Subnet.class, id);
	}
}
