package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's subnet: a named network address, in at most one subnet set.
 */
@Entity
public class Subnet implements Serializable, CommonDisplayItem {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String subnetName;
	private String subnetDescription;
	private String subnetAddress;
	@ManyToOne
	private SubnetSet subnetSet;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSubnetName() {
		return subnetName;
	}

	public void setSubnetName(String subnetName) {
		this.subnetName = subnetName;
	}

	public String getSubnetDescription() {
		return subnetDescription;
	}

	public void setSubnetDescription(String subnetDescription) {
		this.subnetDescription = subnetDescription;
	}

	public IPAddress getSubnetAddress() {
		return IPAddressFactory.createAddress(subnetAddress);
	}

	public void setSubnetAddress(IPAddress subnetAddress) {
		this.subnetAddress = subnetAddress == null ? null : subnetAddress.toString();
	}

	public SubnetSet getSubnetSet() {
		return subnetSet;
	}

	public void setSubnetSet(SubnetSet subnetSet) {
		this.subnetSet = subnetSet;
	}

	/** "name [address]". */
	public String getDiplayName() {
		return subnetName + " [" + subnetAddress + "]";
	}

	@Override
	public String toString() {
		return subnetName;
	}

	/** A copy to edit (GWT has no Object.clone). */
	public Subnet clone() {
		Subnet copy = new Subnet();
		copy.id = id;
		copy.subnetName = subnetName;
		copy.subnetDescription = subnetDescription;
		copy.subnetAddress = subnetAddress;
		copy.subnetSet = subnetSet;
		return copy;
	}

	@Override
	public String getDisplayText() {
		return getSubnetName();
	}
}
