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

	@Override
	public Subnet findSubnet(Long id) {
		return id == null ? null : em.find(Subnet.class, id);
	}
}
