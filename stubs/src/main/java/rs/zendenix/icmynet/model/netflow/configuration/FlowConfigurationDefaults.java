package rs.zendenix.icmynet.model.netflow.configuration;

/**
 * Stand-in for the host platform's list of the module's stored settings: each with the name it is
 * stored under and the value that holds while it was never stored.
 */
public enum FlowConfigurationDefaults {
	ARCHIVE_FOLDER("SERVICE_ARCHIVE_FOLDER", "/var/lib/flow/archive"),
	LEGACY_FOLDER("SERVICE_LEGACY_FOLDER", "/var/lib/flow/legacy"),
	TEMP_FOLDER("SERVICE_TMP_FOLDER", "/tmp"),
	REVERSE_DNS_LOOKUP("REVERSE_DNS_LOOKUP", Boolean.TRUE),
	WHOIS_LOOKUP("WHOIS_LOOKUP", Boolean.TRUE);

	private final String name;
	private final Object defaultValue;

	FlowConfigurationDefaults(String name, Object defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
