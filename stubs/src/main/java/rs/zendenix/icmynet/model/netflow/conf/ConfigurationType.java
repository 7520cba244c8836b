package rs.zendenix.icmynet.model.netflow.conf;

/**
 * Stand-in for the host platform's kinds of objects a Top-N counter rule applies to.
 */
public enum ConfigurationType {
	EXPORTER("Exporter"), INTERFACE("Interface"), PATTERN("Pattern"), SUBNET("Subnet"), SUBNET_SET("Subnet set"),
	END_USER("End user"), DOMAIN("Domain"), ALL_USERS("All users"), ALL_EXPORTERS("All exporters"),
	ALL_INTERFACES("All interfaces"), DEFAULT("Default");

	private final String displayName;

	ConfigurationType(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/** The place of the type in values(), as lists of all types show them. */
	public static int getIndexOf(ConfigurationType type) {
		return type.ordinal();
	}
}
