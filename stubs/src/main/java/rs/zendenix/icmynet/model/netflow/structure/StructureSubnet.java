package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's subnet in the tree of a traffic pattern, with the subnets
 * inside it.
 */
public class StructureSubnet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long subnetId;
	private final String subnetName;
	private final String subnetDescription;
	private final String address;
	private final List<StructureSubnet> children = new ArrayList<StructureSubnet>();

	public StructureSubnet(Subnet subnet) {
		this.subnetId = subnet.getId();
		this.subnetName = subnet.getName();
		this.subnetDescription = subnet.getDescription();
		this.address = subnet.getAddress();
	}

	public long getSubnetId() {
		return subnetId;
	}

	public String getSubnetName() {
		return subnetName;
	}

	public String getSubnetDescription() {
		return subnetDescription;
	}

	public String getAddress() {
		return address;
	}

	public List<StructureSubnet> getChildren() {
		return children;
	}
}
