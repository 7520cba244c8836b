package rs.zendenix.icmynet.view.framework.client;

/**
 * Stand-in for the host platform's stores of raw flow data, known by their display text (the
 * module's RAWDATA_TYPE setting).
 */
public enum RawdataDatabaseType {
	ELASTICSEARCH("elasticsearch"), POSTGRES("postgres");

	private final String displayText;

	RawdataDatabaseType(String displayText) {
		this.displayText = displayText;
	}

	public String getDisplayText() {
		return displayText;
	}

	/** The store of the display text, or null. */
	public static RawdataDatabaseType getByName(String displayText) {
		for (RawdataDatabaseType type : values()) {
			if (type.displayText.equals(displayText)) {
				return type;
			}
		}
		return null;
	}
}
