package rs.zendenix.icmynet.model.common;

/**
 * Stand-in for the host platform's periods of a scheduled report.
 */
public enum ReportPeriod {
	DAILY("Daily"), WEEKLY("Weekly"), MONTHLY("Monthly"), QUATERLY("Quarterly");

	private final String displayText;

	ReportPeriod(String displayText) {
		this.displayText = displayText;
	}

	public String getDisplayText() {
		return displayText;
	}
}
