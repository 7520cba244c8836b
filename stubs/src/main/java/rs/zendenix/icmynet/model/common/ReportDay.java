package rs.zendenix.icmynet.model.common;

import java.util.Calendar;

/**
 * Stand-in for the host platform's day a scheduled report is sent on: DEF (the first day of its
 * period) or a weekday, coded as Calendar's DAY_OF_WEEK; REPORT_DAY is the heading of the choice.
 * A report keeps the constant's name.
 */
public enum ReportDay {
	REPORT_DAY(0), DEF(0), MONDAY(Calendar.MONDAY), TUESDAY(Calendar.TUESDAY), WEDNESDAY(Calendar.WEDNESDAY),
	THURSDAY(Calendar.THURSDAY), FRIDAY(Calendar.FRIDAY), SATURDAY(Calendar.SATURDAY), SUNDAY(Calendar.SUNDAY);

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
