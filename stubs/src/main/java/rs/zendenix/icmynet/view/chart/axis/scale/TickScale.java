package rs.zendenix.icmynet.view.chart.axis.scale;

/**
 * Stand-in for the host platform's choice of the ticks of an axis between its ends.
 */
public interface TickScale {

	double[] ticks(double min, double max, int count);
}
