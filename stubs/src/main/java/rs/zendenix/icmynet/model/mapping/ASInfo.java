package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;

/**
 * Stand-in for the host platform's autonomous system entry; of it the module reads the name.
 */
public class ASInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String asName;

	public ASInfo(String asName) {
		this.asName = asName;
	}

	public String getAsName() {
		return asName;
	}
}
