package rs.zendenix.icmynet.view.commons.chart;

import java.util.List;

import com.google.gwt.user.client.ui.HTML;

import rs.zendenix.icmynet.view.commons.util.MetricsFormatter;

/**
 * Stand-in for the host platform's donut chart (SVG): a ring of the slices' shares with the total
 * in its middle, in the unit symbol (with binary prefixes for computer units).
 */
public class DonutChart extends HTML {

	private final int outerRadius;
	private final int thickness;
	private List<ChartSlice> chartData;
	private boolean computerUnit;
	private String unitSymbol = "";
	private int fontSize = 12;

	public DonutChart(int outerRadius, int thickness, boolean animated) {
		this.outerRadius = outerRadius;
		this.thickness = thickness;
	}

	public void setComputerUnit(boolean computerUnit) {
		this.computerUnit = computerUnit;
	}

	public void setUnitSymbol(String unitSymbol) {
		this.unitSymbol = unitSymbol;
	}

	public void setFontSize(int fontSize, boolean scaled) {
		this.fontSize = fontSize;
	}

	public List<ChartSlice> getChartData() {
		return chartData;
	}

	public void drawChartData(List<ChartSlice> slices) {
		chartData = slices;
		double total = 0;
		for (ChartSlice slice : slices) {
			total += slice.getValue();
		}
		int size = 2 * outerRadius;
		double radius = outerRadius - thickness / 2.0, circumference = 2 * Math.PI * radius, offset = 0;
		StringBuilder svg = new StringBuilder("<svg xmlns='http://www.w3.org/2000/svg' width='" + size + "' height='" + size + "'>");
		svg.append("<circle cx='" + outerRadius + "' cy='" + outerRadius + "' r='" + radius + "' fill='none' stroke='#eee' stroke-width='" + thickness + "'/>");
		for (ChartSlice slice : slices) {
			double length = total == 0 ? 0 : circumference * slice.getValue() / total;
			svg.append("<circle cx='" + outerRadius + "' cy='" + outerRadius + "' r='" + radius + "' fill='none' stroke='" + slice.getColor()
					+ "' stroke-width='" + thickness + "' stroke-dasharray='" + length + " " + (circumference - length)
					+ "' stroke-dashoffset='" + (-offset) + "'><title>" + slice.getInfo() + "</title></circle>");
			offset += length;
		}
		svg.append("<text x='" + outerRadius + "' y='" + outerRadius + "' text-anchor='middle' font-size='" + fontSize + "'>"
				+ new MetricsFormatter(unitSymbol, computerUnit).format(total) + "</text></svg>");
		setHTML(svg.toString());
	}
}
