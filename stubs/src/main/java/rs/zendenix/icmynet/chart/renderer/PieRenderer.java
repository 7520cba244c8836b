package rs.zendenix.icmynet.chart.renderer;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.chart.util.IntPoint;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Stand-in for the pie chart library's drawing settings: centre, radius, how far labels and
 * selected slices stand out, and each slice's colours.
 */
public class PieRenderer {

	private IntPoint center;
	private int radius;
	private int labelDistance = 10;
	private int selectedPieceDistance;
	private boolean legend = true;
	private boolean sliceMoving = true;
	private final List<RenderProperties> graphicalData = new ArrayList<RenderProperties>();

	public PieRenderer(IntPoint center, int radius) {
		this.center = center;
		this.radius = radius;
	}

	public IntPoint getCenter() {
		return center;
	}

	public void setCenter(IntPoint center) {
		this.center = center;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadii(int radius) {
		this.radius = radius;
	}

	public int getLabelDistance() {
		return labelDistance;
	}

	public void setLabelDistance(int labelDistance) {
		this.labelDistance = labelDistance;
	}

	public int getSelectedPieceDistance() {
		return sliceMoving ? selectedPieceDistance : 0;
	}

	public void setSelectedPieceDistance(int selectedPieceDistance) {
		this.selectedPieceDistance = selectedPieceDistance;
	}

	public boolean isLegend() {
		return legend;
	}

	public void setLegend(boolean legend) {
		this.legend = legend;
	}

	public void setSliceMoving(boolean sliceMoving) {
		this.sliceMoving = sliceMoving;
	}

	/** The colours of the slice at the index. */
	public RenderProperties getGraphicalData(int index) {
		while (graphicalData.size() <= index) {
			graphicalData.add(new RenderProperties());
		}
		return graphicalData.get(index);
	}
}
