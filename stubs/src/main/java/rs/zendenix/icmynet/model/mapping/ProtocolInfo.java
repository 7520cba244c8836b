package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;

/**
 * Stand-in for the host platform's IP protocol entry: number, name and description.
 */
public class ProtocolInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int number;
	private String name;
	private String description;

	public ProtocolInfo() {
	}

	public ProtocolInfo(int number, String name, String description) {
		this.number = number;
		this.name = name;
		this.description = description;
	}

	/** The name, or the number when the protocol has no name. */
	public String getNameOrPort() {
		return name != null ? name : String.valueOf(number);
	}

	@Override
	public String toString() {
		return getNameOrPort();
	}

	public String getDescription() {
		return description;
	}

	public String getProtocolName() {
		return name;
	}
}
