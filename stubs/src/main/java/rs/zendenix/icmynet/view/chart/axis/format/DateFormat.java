package rs.zendenix.icmynet.view.chart.axis.format;

import java.util.Date;

import com.google.gwt.i18n.client.DateTimeFormat;

/**
 * Stand-in for the host platform's time axis text (epoch milliseconds as day and time).
 */
public class DateFormat implements AxisFormat {

	private static final DateTimeFormat FORMAT = DateTimeFormat.getFormat("dd.MM. HH:mm");

	@Override
	public String format(double value) {
		return FORMAT.format(new Date((long) value));
	}
}
