package rs.zendenix.icmynet.view.chart.data.xy;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the host platform's chart sample: a value y that holds from x (epoch milliseconds)
 * for delta milliseconds, until the sample end x + delta.
 */
public class XYSample implements XYDatapoint, Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double delta;
	private double y;

	public XYSample() {
	}

	public XYSample(double x, double delta, double y) {
		this.x = x;
		this.delta = delta;
		this.y = y;
	}

	public XYSample(Date x, double delta, double y) {
		this(x.getTime(), delta, y);
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getDelta() {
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
