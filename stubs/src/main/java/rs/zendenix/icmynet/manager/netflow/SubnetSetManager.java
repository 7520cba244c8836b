package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Stand-in for the host platform's store of subnet sets.
 */
public interface SubnetSetManager {

	SubnetSetManager setEm(EntityManager em);

	List<SubnetSet> getAllSets();

	SubnetSet findSubnetSet(Long id);
}
