package rs.zendenix.icmynet.model.netflow.conf;

/**
 * Stand-in for the host platform's kinds of objects whose traffic the module shows.
 */
public enum ConfigurationType {
	EXPORTER("Exporter"),
	INTERFACE("Interface"),
	PATTERN("Pattern"),
	SUBNET("Subnet"),
	SUBNET_SET("Subnet set"),
	END_USER("End user"),
	DOMAIN("Domain"),
	ALL_EXPORTERS("All exporters"),
	ALL_INTERFACES("All interfaces"),
	ALL_USERS("All users");

	private final String displayName;

	ConfigurationType(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
