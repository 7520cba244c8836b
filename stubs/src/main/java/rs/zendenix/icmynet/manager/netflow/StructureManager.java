package rs.zendenix.icmynet.manager.netflow;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;

/**
 * Stand-in for the host platform's traffic structure: each pattern with the tree of subnets and
 * the tree of subnet sets that its traffic is split by.
 */
public interface StructureManager {

	void setEm(EntityManager em);

	List<StructurePattern> getStructure();

	/** Called after patterns, subnets or sets changed: the structure is read again. */
	void updateCache();

	Optional<StructureSubnet> getStructureSubnetFor(Long patternId, Long subnetId);

	Optional<StructureSubnetSet> getStructureSubnetSetFor(Long patternId, Long subnetSetId);

	/** The subnets directly within the subnet, or the pattern's top subnets when subnetId is null. */
	List<StructureSubnet> getSubnetDirectDescendantsFor(Long patternId, Long subnetId);

	/** The sets directly within the set, or the pattern's top sets when subnetSetId is null. */
	List<StructureSubnetSet> getSetDirectDescendantsFor(Long patternId, Long subnetSetId);
}
