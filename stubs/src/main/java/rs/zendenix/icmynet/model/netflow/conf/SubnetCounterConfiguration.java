package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import rs.zendenix.icmynet.model.netflow.structure.Subnet;

/**
 * Stand-in for the host platform's Top-N rule of one subnet.
 */
@Entity
public class SubnetCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Subnet subnet;

	public SubnetCounterConfiguration() {
		setType(ConfigurationType.SUBNET);
	}

	public Subnet getSubnet() {
		return subnet;
	}

	public void setSubnet(Subnet subnet) {
		this.subnet = subnet;
	}
}
