package rs.zendenix.icmynet.view.chart.axis;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's plot of a chart: its axes, its title (HTML), and the keys of
 * the datasets drawn in it.
 */
public class ChartPlot {

	private final ChartAxis xAxis;
	private final ChartAxis yAxis;
	private String title = "";
	private final List<Comparable<?>> assignedDatasetKeys = new ArrayList<Comparable<?>>();

	public ChartPlot(ChartAxis xAxis, ChartAxis yAxis) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}

	public ChartAxis getXAxis() {
		return xAxis;
	}

	public ChartAxis getYAxis() {
		return yAxis;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Comparable<?>> getAssignedDatasetKeys() {
		return assignedDatasetKeys;
	}
}
