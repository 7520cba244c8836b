package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;

/**
 * Stand-in for the host platform's Top-N rule of one end user.
 */
@Entity
public class EndUserCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	private Long userId;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
