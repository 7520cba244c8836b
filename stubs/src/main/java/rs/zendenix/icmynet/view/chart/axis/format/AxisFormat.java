package rs.zendenix.icmynet.view.chart.axis.format;

/**
 * Stand-in for the host platform's text of an axis value.
 */
public interface AxisFormat {

	String format(double value);
}
