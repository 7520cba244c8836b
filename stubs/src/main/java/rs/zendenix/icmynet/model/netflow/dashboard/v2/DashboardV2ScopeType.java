package rs.zendenix.icmynet.model.netflow.dashboard.v2;

/**
 * Stand-in for the host platform's kinds of tree node the dashboard (and the React views) name by
 * a text value.
 */
public enum DashboardV2ScopeType {
	ALL_EXPORTERS_AND_INTERFACES("allExportersAndInterfaces"), EXPORTERS("exporters"), INTERFACES("interfaces"), PATTERNS("patterns"),
	SUBNETS("subnets"), SUBNETSETS("subnetSets"), ALL_USERS("allUsers"), USERMAPPINGS("userMappings"), DOMAIN("domain");

	private final String value;

	DashboardV2ScopeType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The constant of the value, or null. */
	public static DashboardV2ScopeType getByValue(String value) {
		for (DashboardV2ScopeType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}
