package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Stand-in for the host platform's subnet in the traffic structure: a subnet with the subnets that
 * lie within it (the smallest subnet holding another is its parent).
 */
public class StructureSubnet implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long subnetId;
	private String subnetName;
	private String subnetDescription;
	private IPAddress address;
	private List<StructureSubnet> children;

	public StructureSubnet() {
	}

	public StructureSubnet(Long subnetId, String subnetName, String subnetDescription, IPAddress address) {
		this.subnetId = subnetId;
		this.subnetName = subnetName;
		this.subnetDescription = subnetDescription;
		this.address = address;
		this.children = new ArrayList<StructureSubnet>();
	}

	public Long getSubnetId() {
		return subnetId;
	}

	public String getSubnetName() {
		return subnetName;
	}

	public String getSubnetDescription() {
		return subnetDescription;
	}

	public IPAddress getAddress() {
		return address;
	}

	public List<StructureSubnet> getChildren() {
		return children;
	}
}
