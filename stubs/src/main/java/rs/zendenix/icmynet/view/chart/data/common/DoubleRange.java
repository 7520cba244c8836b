package rs.zendenix.icmynet.view.chart.data.common;

import java.io.Serializable;

/**
 * Stand-in for the host platform's range of a chart axis.
 */
public class DoubleRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lowerBound;
	private double upperBound;

	public DoubleRange(double lowerBound, double upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public double getLowerBound() {
		return lowerBound;
	}

	public double getUpperBound() {
		return upperBound;
	}
}
