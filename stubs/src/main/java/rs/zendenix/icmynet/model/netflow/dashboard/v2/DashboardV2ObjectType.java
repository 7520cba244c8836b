package rs.zendenix.icmynet.model.netflow.dashboard.v2;

/**
 * Stand-in for the host platform's views of a node's traffic that the dashboard (and the React
 * views) name by a text value.
 */
public enum DashboardV2ObjectType {
	OVERVIEW("overview"), ALL("all"), ALL_EXPORTERS("allExporters"), ALL_INTERFACES("allInterfaces"), ALL_USERS("allUsers"),
	INTERFACE("interface"), HOST("host"), CONVERSATION("conversation"), SERVICE("service"), PROTOCOL("protocol"), QOS("qos"),
	AS("as"), SUBNET("subnet"), SET("set"), DOMAIN("domain"), USER_DOMAIN("userDomain");

	private final String value;

	DashboardV2ObjectType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The constant of the value, or null. */
	public static DashboardV2ObjectType getByValue(String value) {
		for (DashboardV2ObjectType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
