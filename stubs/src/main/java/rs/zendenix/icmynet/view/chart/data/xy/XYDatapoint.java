package rs.zendenix.icmynet.view.chart.data.xy;

/**
 * Stand-in for the host platform's point of an XY chart series.
 */
public interface XYDatapoint {

	double getX();

	double getY();
}
