package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;

/**
 * Stand-in for the host platform's Top-N rule of one domain.
 */
@Entity
public class DomainCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	private String domain;

	public DomainCounterConfiguration() {
		setType(ConfigurationType.DOMAIN);
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
