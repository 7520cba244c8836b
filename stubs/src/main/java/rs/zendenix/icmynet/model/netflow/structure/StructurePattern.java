package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's tree of a traffic pattern: the pattern with its top-level
 * subnets and subnet sets (their own children below them).
 */
public class StructurePattern implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long patternId;
	private final String patternName;
	private final String patternDescription;
	private final List<StructureSubnet> subnets = new ArrayList<StructureSubnet>();
	private final List<StructureSubnetSet> sets = new ArrayList<StructureSubnetSet>();

	public StructurePattern(Pattern pattern) {
		this.patternId = pattern.getId();
		this.patternName = pattern.getName();
		this.patternDescription = pattern.getDescription();
	}

	public long getPatternId() {
		return patternId;
	}

	public String getPatternName() {
		return patternName;
	}

	public String getPatternDescription() {
		return patternDescription;
	}

	public List<StructureSubnet> getSubnets() {
		return subnets;
	}

	public List<StructureSubnetSet> getSets() {
		return sets;
	}
}
