package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's subnet set in the traffic structure: a set with its child sets
 * and its subnets.
 */
public class StructureSubnetSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long subnetSetId;
	private String subnetSetName;
	private String subnetSetDescription;
	private List<StructureSubnetSet> children;
	private List<StructureSubnet> subnets;

	public StructureSubnetSet() {
	}

	public StructureSubnetSet(Long subnetSetId, String subnetSetName, String subnetSetDescription) {
		this.subnetSetId = subnetSetId;
		this.subnetSetName = subnetSetName;
		this.subnetSetDescription = subnetSetDescription;
		this.children = new ArrayList<StructureSubnetSet>();
		this.subnets = new ArrayList<StructureSubnet>();
	}

	public Long getSubnetSetId() {
		return subnetSetId;
	}

	public String getSubnetSetName() {
		return subnetSetName;
	}

	public String getSubnetSetDescription() {
		return subnetSetDescription;
	}

	public List<StructureSubnetSet> getChildren() {
		return children;
	}

	public List<StructureSubnet> getSubnets() {
		return subnets;
	}
}
