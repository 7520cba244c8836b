package rs.zendenix.icmynet.model.netflow.conf;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Stand-in for the host platform's Top-N rule of one end user.
 */
@Entity
public class EndUserCounterConfiguration extends CounterConfiguration {

	private static final long serialVersionUID = 1L;

	private Long userId;

	public EndUserCounterConfiguration() {
		setType(ConfigurationType.END_USER);
	}
	@Transient
	private String userDisplayText;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/** The end user's name as shown, filled in when the rule is read. */
	public String getUserDisplayText() {
		return userDisplayText;
	}

	public void setUserDisplayText(String userDisplayText) {
		this.userDisplayText = userDisplayText;
	}
}
