package rs.zendenix.icmynet.view.chart.data.xy;

/**
 * Stand-in for the host platform's point of a chart series: x (epoch milliseconds), the length of
 * the interval it stands for, and y.
 */
public interface XYDatapoint {

	double getX();

	double getDelta();

	double getY();

	/** The end of the interval, x + delta. */
	double getSampleEnd();
}
