package rs.zendenix.icmynet.model.filter;

import java.io.Serializable;

/**
 * Stand-in for the host platform's field a condition can name: its key and its shown name.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String displayName;

	protected Field() {
	}

	public Field(String identifier, String displayName) {
		this.identifier = identifier;
		this.displayName = displayName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDisplayName() {
		return displayName;
	}
}
