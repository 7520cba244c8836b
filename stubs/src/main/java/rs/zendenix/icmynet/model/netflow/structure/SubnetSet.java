package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * Stand-in for the host platform's subnet set: a named group of subnets and of child sets.
 */
@Entity
public class SubnetSet implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String setName;
	private String setDescription;
	@ManyToOne
	private SubnetSet parent;
	@OneToMany(mappedBy = "parent")
	private List<SubnetSet> children = new ArrayList<SubnetSet>();
	@OneToMany(mappedBy = "subnetSet")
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

	public List<SubnetSet> getChildren() {
		return children;
	}

	public void addChild(SubnetSet child) {
		child.parent = this;
		children.add(child);
	}

	public List<Subnet> getSubnets() {
		return subnets;
	}

	public void addSubnet(Subnet subnet) {
		subnet.setSubnetSet(this);
		subnets.add(subnet);
	}

	@Override
	public String toString() {
		return setName;
	}
}
