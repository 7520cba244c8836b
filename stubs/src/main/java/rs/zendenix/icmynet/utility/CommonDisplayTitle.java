package rs.zendenix.icmynet.utility;

import java.io.Serializable;

/**
 * Stand-in for the host platform's titled group in a tree, such as "All Patterns".
 */
public class CommonDisplayTitle implements CommonDisplayItem, Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public CommonDisplayTitle() {
	}

	public CommonDisplayTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDisplayText() {
		return title;
	}
}
