package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the host platform's value of a series over an interval that starts at x.
 */
public class XYSample implements XYDatapoint, Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private long delta;
	private double y;

	public XYSample() {
	}

	public XYSample(double x, long delta, double y) {
		this.x = x;
		this.delta = delta;
		this.y = y;
	}

	public XYSample(Date start, long delta, double y) {
		this(start.getTime(), delta, y);
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public long getDelta() {
		return delta;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getSampleEnd() {
		return x + delta;
	}
}
