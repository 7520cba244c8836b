package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import java.io.Serializable;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

/**
 * Tree node of an end user: the user's id, domain and name; shown by name, equal by id.
 */
public class UserNameNode implements CommonDisplayItem, Serializable {
	private static final long serialVersionUID = 1L;

	private Long userId;
	private String domain;
	private String username;

	/**
	 * No-argument constructor for serialization.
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

	/** The name with its domain, as in "CORP\jdoe". */
	public String getFullUsername() {
		// A null domain or name appears as "null" in the result.
		return domain + "\\" + username;
	}

	@Override
	public String getDisplayText() {
		return username;
	}

	@Override
	public boolean equals(Object obj) {
		// A node with no id is never equal to anything, not even to itself.
		return obj instanceof UserNameNode && userId != null && userId.equals(((UserNameNode) obj).userId);
	}

	@Override
	public int hashCode() {
		// All nodes with no id hash to 0, which keeps hashCode consistent with equals.
		return userId == null ? 0 : userId.hashCode();
	}

	@Override
	public String toString() {
		return getDisplayText();
	}
}
