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
	 * Stores a new set or the changes of a stored one, in the caller's transaction: its subnets
	 * and child sets are then the ones that its lists name, and no others.
	 */
	void persistSet(SubnetSet set);

	/** Deletes the set and its counter rules; its subnets and child sets stay, in no set. */
	void deleteSet(Long id);

	/**
	 * A page of the sets whose name and description contain the filters (any case; null: any),
	 * ordered by name ("subnetName") in the direction given ("ASCENDING" or "DESCENDING").
	 */
	List<SubnetSet> findSubnetSetsBy(String nameFilter, String descriptionFilter, int offset, int pageSize, String orderBy, String direction);

	Long findSubnetSetsCountBy(String nameFilter, String descriptionFilter);
}
