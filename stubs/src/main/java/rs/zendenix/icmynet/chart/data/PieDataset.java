/*
 * Holds the slices, the renderer and a label. render() sums the non-null slice values into the
 * total that PieChart divides by, and clear() empties both.
 */
package rs.zendenix.icmynet.chart.data;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.chart.renderer.PieRenderer;

/**
 * Stand-in for the pie chart library's slices with their renderer and a label.
 */
public class PieDataset {

	public enum PieChartLabelPosition {
		TOP, BOTTOM
	}

	private final PieRenderer renderer;
	private final List<PieDatapoint> datapoints = new ArrayList<PieDatapoint>();
	private PieChartLabelPosition labelPosition = PieChartLabelPosition.BOTTOM;
	private String label = "";
	private double total;

	public PieDataset(PieRenderer renderer) {
		this.renderer = renderer;
	}

	public PieRenderer getRenderer() {
		return renderer;
	}

	public void addDatapoint(PieDatapoint datapoint) {
		datapoints.add(datapoint);
	}

	public List<PieDatapoint> getDatapoints() {
		return datapoints;
	}

	public void clear() {
		datapoints.clear();
		total = 0;
	}

	public void setLabel(PieChartLabelPosition position, String label) {
		this.labelPosition = position;
		this.label = label;
	}

	public PieChartLabelPosition getLabelPosition() {
		return labelPosition;
	}

	public String getLabel() {
		return label;
	}

	/** Sums the slices for drawing. */
	public void render() {
		total = 0;
		for (PieDatapoint point : datapoints) {
			total += point.getValue() == null ? 0 : point.getValue();
		}
	}

	public double getTotal() {
		return total;
	}
}
