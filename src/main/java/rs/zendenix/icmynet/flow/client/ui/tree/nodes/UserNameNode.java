package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import java.io.Serializable;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Tree node of one end user: its id, domain and user name.
 */
public class UserNameNode implements CommonDisplayItem, Serializable {
	private static final long serialVersionUID = 1L;

	private Long userId;
	private String domain;
	private String username;

	/**
	 * No-argument constructor for serialization; the fields stay null.
	 */
	public UserNameNode() {

	}

	public UserNameNode(Long userId, String domain, String username) {
		this.userId = userId;
		this.domain = domain;
		this.username = username;
	}

	public Long getUserId() {
		return userId;
	}

	public String getDomain() {
		return domain;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String getDisplayText() {
		return username;
	}

	public String getDisplayIconSafeUri() {
		return null;
	}

}
