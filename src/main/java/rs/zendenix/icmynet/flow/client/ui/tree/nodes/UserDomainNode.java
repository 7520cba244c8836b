/*
 * A serializable tree node holding only a domain name, which it returns as display text; the
 * no-argument constructor leaves the name null, and no icon URI is given.
 */
package rs.zendenix.icmynet.flow.client.ui.tree.nodes;

import java.io.Serializable;

import rs.zendenix.icmynet.utility.CommonDisplayItem;

public class UserDomainNode implements CommonDisplayItem, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String domainName;
	
	public UserDomainNode() {
		
	}
	
	public UserDomainNode(String domainName) {
		this.domainName = domainName;
	}

	@Override
	public String getDisplayText() {
		return domainName;
	}

	public String getDisplayIconSafeUri() {
		return null;
	}

}
