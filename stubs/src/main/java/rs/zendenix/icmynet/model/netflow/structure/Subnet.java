package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Stand-in for the host platform's subnet of a traffic pattern: an address range (CIDR text) with
 * a name, inside the pattern or inside another of its subnets.
 */
@Entity
public class Subnet implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private String description;
	private String address;
	@ManyToOne
	private Pattern pattern;
	@ManyToOne
	private Subnet parent;

	public Subnet() {
	}

	public Subnet(Pattern pattern, Subnet parent, String address, String name, String description) {
		this.pattern = pattern;
		this.parent = parent;
		this.address = address;
		this.name = name;
		this.description = description;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public Subnet getParent() {
		return parent;
	}

	/** "name [address]". */
	public String getDiplayName() {
		return name + " [" + address + "]";
	}
}
