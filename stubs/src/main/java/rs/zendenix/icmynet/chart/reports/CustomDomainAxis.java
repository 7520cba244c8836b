package rs.zendenix.icmynet.chart.reports;

import org.jfree.chart.axis.NumberAxis;

/**
 * Stand-in for the host platform's time axis of report charts: a number axis over epoch
 * milliseconds without the zero-based range and the axis label gap.
 */
public class CustomDomainAxis extends NumberAxis {

	private static final long serialVersionUID = 1L;

	public CustomDomainAxis() {
		setAutoRangeIncludesZero(false);
		setLabelInsets(org.jfree.ui.RectangleInsets.ZERO_INSETS);
	}
}
