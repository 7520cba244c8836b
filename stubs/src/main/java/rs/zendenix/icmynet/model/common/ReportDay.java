package rs.zendenix.icmynet.model.common;

/**
 * Stand-in for the host platform's day a scheduled report is sent on: DEF (the first day of its
 * period) or a weekday, coded as Calendar's DAY_OF_WEEK (written out: the browser has no
 * Calendar); REPORT_DAY is the heading of the choice.
 * A report keeps the constant's name.
 */
public enum ReportDay {
	REPORT_DAY(0), DEF(0), MONDAY(2), TUESDAY(3), WEDNESDAY(4), THURSDAY(5), FRIDAY(6), SATURDAY(7), SUNDAY(1);

	private final int code;

	ReportDay(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getReportDay() {
		return name();
	}
}
