package rs.zendenix.icmynet.manager.netflow;

import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.model.netflow.structure.StructurePattern;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnet;
import rs.zendenix.icmynet.model.netflow.structure.StructureSubnetSet;

/**
 * Stand-in for the host platform's reader of the traffic patterns as trees. A null subnet or set
 * id stands for the pattern itself (its top-level subnets or sets).
 */
public interface StructureManager {

	void setEm(EntityManager em);

	List<StructurePattern> getStructure();

	List<StructureSubnet> getSubnetDirectDescendantsFor(Long patternId, Long subnetId);

	List<StructureSubnetSet> getSetDirectDescendantsFor(Long patternId, Long setId);

	Optional<StructureSubnetSet> getStructureSubnetSetFor(Long patternId, Long setId);
}
