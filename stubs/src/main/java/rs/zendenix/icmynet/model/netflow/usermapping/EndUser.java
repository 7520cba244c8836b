package rs.zendenix.icmynet.model.netflow.usermapping;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the host platform's end user: a user name in a domain, learned from the
 * authentication events of the syslog that the user-mapping filters read.
 */
@Entity
public class EndUser implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long userId;
	private String username;
	private String domain;

	public EndUser() {
	}

	public EndUser(String username, String domain) {
		this.username = username;
		this.domain = domain;
	}

	public Long getUserId() {
		return userId;
	}

	public void setId(Long id) {
		this.userId = id;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public String getDomain() {
		return domain;
	}

	public String getDisplayText() {
		return username + " (" + domain + ")";
	}
}
