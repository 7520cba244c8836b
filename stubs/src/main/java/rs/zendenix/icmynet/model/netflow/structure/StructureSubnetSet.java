package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's subnet set in the tree of a traffic pattern, with its subnets
 * and the sets inside it.
 */
public class StructureSubnetSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long subnetSetId;
	private final String subnetSetName;
	private final String subnetSetDescription;
	private final List<StructureSubnet> subnets = new ArrayList<StructureSubnet>();
	private final List<StructureSubnetSet> children = new ArrayList<StructureSubnetSet>();

	public StructureSubnetSet(SubnetSet set) {
		this.subnetSetId = set.getId();
		this.subnetSetName = set.getSetName();
		this.subnetSetDescription = set.getDescription();
	}

	public long getSubnetSetId() {
		return subnetSetId;
	}

	public String getSubnetSetName() {
		return subnetSetName;
	}

	public String getSubnetSetDescription() {
		return subnetSetDescription;
	}

	public List<StructureSubnet> getSubnets() {
		return subnets;
	}

	public List<StructureSubnetSet> getChildren() {
		return children;
	}
}
