package rs.zendenix.icmynet.manager.netflow;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;

/**
 * Stand-in for the host platform's store of subnets.
 */
public interface SubnetManager {

	SubnetManager setEm(EntityManager em);

	List<Subnet> getAllSubnets();

	Subnet findSubnet(Long id);

	/**
	 * A page of the subnets whose name, address and description contain the filters (any case;
	 * null: any), ordered by the named property ("subnetName" or "subnetAddress") in the direction
	 * given ("ASCENDING" or "DESCENDING").
	 */
	List<Subnet> findSubnetsBy(String nameFilter, String addressFilter, String descriptionFilter, int offset, int pageSize, String orderBy,
			String direction);

	Long findSubnetsCountBy(String nameFilter, String addressFilter, String descriptionFilter);

	/** The subnet with that address, or null. */
	Subnet findSubnetByIPAddress(IPAddress address);

	/** Stores a new subnet or the changes of a stored one (its set as stored), in the caller's transaction. */
	void persistSubnet(Subnet subnet);

	/**
	 * Deletes the subnet and its counter rules; its set goes too when the subnet was its last
	 * member and it has no child sets, and so each parent set whose only content was that set.
	 */
	void deleteSubnet(Long id);

	/** The subnets that are in no subnet set. */
	List<Subnet> getSubnetsNotInSets();
}
