package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;

/**
 * Stand-in for the host platform's Top-N rule of one subnet set.
 */
@Entity
public class SubnetSetCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private SubnetSet subnetSet;

	public SubnetSetCounterConfiguration() {
		setType(ConfigurationType.SUBNET_SET);
	}

	public SubnetSet getSubnetSet() {
		return subnetSet;
	}

	public void setSubnetSet(SubnetSet subnetSet) {
		this.subnetSet = subnetSet;
	}
}
