package rs.zendenix.icmynet.model.netflow.structure;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the host platform's traffic pattern: a named part of the traffic, split into
 * subnets (Subnet) that may be grouped into subnet sets (SubnetSet).
 */
@Entity
public class Pattern implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private String description;

	public Pattern() {
	}

	public Pattern(String name, String description) {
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
}
