package rs.zendenix.icmynet.model.mapping;

import java.io.Serializable;

/**
 * Stand-in for the host platform's network service entry: port, name and description.
 */
public class ServiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int port;
	private String name;
	private String description;

	public ServiceInfo() {
	}

	public ServiceInfo(int port, String name, String description) {
		this.port = port;
		this.name = name;
		this.description = description;
	}

	/** The name, or the port number when the service has no name. */
	public String toNameOrPortNumber() {
		return name != null ? name : String.valueOf(port);
	}

	@Override
	public String toString() {
		return toNameOrPortNumber();
	}

	public String getDescription() {
		return description;
	}
}
