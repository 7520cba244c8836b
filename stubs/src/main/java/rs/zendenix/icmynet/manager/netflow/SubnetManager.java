package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;

/**
 * Stand-in for the host platform's store of subnets.
 */
public interface SubnetManager {

	SubnetManager setEm(EntityManager em);

	List<Subnet> getAllSubnets();

	Subnet findSubnet(Long id);
}
