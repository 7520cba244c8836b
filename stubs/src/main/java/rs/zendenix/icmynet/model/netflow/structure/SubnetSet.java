package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

/**
 * Stand-in for the host platform's subnet set: named subnets of a traffic pattern, inside the
 * pattern or inside another of its sets.
 */
@Entity
public class SubnetSet implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String setName;
	private String description;
	@ManyToOne
	private Pattern pattern;
	@ManyToOne
	private SubnetSet parent;
	@ManyToMany
	private List<Subnet> subnets = new ArrayList<Subnet>();

	public SubnetSet() {
	}

	public SubnetSet(Pattern pattern, SubnetSet parent, String setName, String description, List<Subnet> subnets) {
		this.pattern = pattern;
		this.parent = parent;
		this.setName = setName;
		this.description = description;
		this.subnets.addAll(subnets);
	}

	public Long getId() {
		return id;
	}

	public String getSetName() {
		return setName;
	}

	public String getDescription() {
		return description;
	}

	public SubnetSet getParent() {
		return parent;
	}

	public List<Subnet> getSubnets() {
		return subnets;
	}

	@Override
	public String toString() {
		return setName;
	}
}
