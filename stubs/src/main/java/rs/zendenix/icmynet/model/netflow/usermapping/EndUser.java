package rs.zendenix.icmynet.model.netflow.usermapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Stand-in for the host platform's end user: a user name in a domain, learned from the
 * authentication events of the syslog that the user-mapping filters read, with the addresses the
 * user held and when.
 */
@Entity
public class EndUser implements Serializable, CommonDisplayItem {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Long userId;
	private String username;
	private String domain;
	@ElementCollection
	private List<EndUserAddress> addresses = new ArrayList<EndUserAddress>();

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

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDisplayText() {
		return username + " (" + domain + ")";
	}

	public void addAddress(EndUserAddress address) {
		addresses.add(address);
	}
}
