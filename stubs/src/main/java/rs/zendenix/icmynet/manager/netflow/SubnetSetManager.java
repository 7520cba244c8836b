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

	/** The sets that are in no other set. */
	List<SubnetSet> getAllTopSets();

	SubnetSet findSubnetSet(Long id);

	/**
	 * A page of the sets whose name and description contain the filters (any case; null: any),
	 * ordered by name ("subnetName") in the direction given ("ASCENDING" or "DESCENDING").
	 */
	List<SubnetSet> findSubnetSetsBy(String nameFilter, String descriptionFilter, int offset, int pageSize, String orderBy, String direction);

	Long findSubnetSetsCountBy(String nameFilter, String descriptionFilter);
}
