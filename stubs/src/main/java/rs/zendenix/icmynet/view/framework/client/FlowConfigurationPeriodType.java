package rs.zendenix.icmynet.view.framework.client;

/**
 * Stand-in for the host platform's units of a time window, known by their display text, with their
 * length in milliseconds.
 */
public enum FlowConfigurationPeriodType {
	MINUTE("minute", 60000L), HOUR("hour", 3600000L), DAY("day", 86400000L);

	private final String displayText;
	private final long duration;

	FlowConfigurationPeriodType(String displayText, long duration) {
		this.displayText = displayText;
		this.duration = duration;
	}

	public String getDisplayText() {
		return displayText;
	}

	public long getDuration() {
		return duration;
	}

	/** The unit of the display text, or null. */
	public static FlowConfigurationPeriodType getByName(String displayText) {
		for (FlowConfigurationPeriodType type : values()) {
			if (type.displayText.equals(displayText)) {
				return type;
			}
		}
		return null;
	}
}
