package rs.zendenix.icmynet.view.commons.chart;

/**
 * Stand-in for the host platform's slice of a donut chart: its value, colour and tooltip.
 */
public class ChartSlice {

	private final double value;
	private final String color;
	private final String info;

	public ChartSlice(double value, String color, String info) {
		this.value = value;
		this.color = color;
		this.info = info;
	}

	public double getValue() {
		return value;
	}

	public String getColor() {
		return color;
	}

	public String getInfo() {
		return info;
	}
}
