package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's subnet set: a named group of subnets and of child sets, read
 * with both.
 */
@Entity
public class SubnetSet implements Serializable, CommonDisplayItem {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String setName;
	private String setDescription;
	@ManyToOne
	private SubnetSet parent;
	@OneToMany(mappedBy = "parent", fetch = FetchType.EAGER)
	private List<SubnetSet> children = new ArrayList<SubnetSet>();
	@OneToMany(mappedBy = "subnetSet", fetch = FetchType.EAGER)
	private List<Subnet> subnets = new ArrayList<Subnet>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getSetDescription() {
		return setDescription;
	}

	public void setSetDescription(String setDescription) {
		this.setDescription = setDescription;
	}

	public SubnetSet getParent() {
		return parent;
	}

	public void setParent(SubnetSet parent) {
		this.parent = parent;
	}

	public List<SubnetSet> getChildren() {
		return children;
	}

	public void setChildren(List<SubnetSet> children) {
		this.children = children;
	}

	public void addChild(SubnetSet child) {
		child.parent = this;
		children.add(child);
	}

	public List<Subnet> getSubnets() {
		return subnets;
	}

	public void setSubnets(List<Subnet> subnets) {
		this.subnets = subnets;
	}

	public void addSubnet(Subnet subnet) {
		subnet.setSubnetSet(this);
		subnets.add(subnet);
	}

	@Override
	public String toString() {
		return setName;
	}

	@Override
	public String getDisplayText() {
		return getSetName();
	}
}
