package rs.zendenix.icmynet.model.core.policy;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the host platform's SNMP access policy: a named community for reading devices.
 */
@Entity
public class SnmpPolicy implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private String community;

	public SnmpPolicy() {
	}

	public SnmpPolicy(String name, String community) {
		this.name = name;
		this.community = community;
	}

	public Long getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
