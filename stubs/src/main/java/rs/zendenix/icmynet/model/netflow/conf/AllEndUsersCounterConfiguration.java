package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;

/**
 * Stand-in for the host platform's Top-N rule of all end users together.
 */
@Entity
public class AllEndUsersCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	public AllEndUsersCounterConfiguration() {
		setType(ConfigurationType.ALL_USERS);
	}
}
