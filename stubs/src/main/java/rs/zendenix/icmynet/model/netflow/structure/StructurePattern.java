package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's pattern in the traffic structure: traffic of each pattern is
 * split by every subnet (as a tree of subnets within subnets) and every subnet set (as the tree of
 * sets).
 */
public class StructurePattern implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long patternId;
	private String patternName;
	private String patternDescription;
	private List<StructureSubnet> subnets;
	private List<StructureSubnetSet> sets;

	public StructurePattern() {
	}

	public StructurePattern(Long patternId, String patternName, String patternDescription) {
		this.patternId = patternId;
		this.patternName = patternName;
		this.patternDescription = patternDescription;
		this.subnets = new ArrayList<StructureSubnet>();
		this.sets = new ArrayList<StructureSubnetSet>();
	}

	public Long getPatternId() {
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
