package rs.zendenix.icmynet.view.chart.render;

/**
 * Stand-in for the host platform's way of drawing chart series: sampled (as steps over each
 * interval) or as lines through the points, stacked or not, filled or not.
 */
public abstract class XYRenderer {

	private boolean sampled;
	private final boolean filled;

	protected XYRenderer(boolean sampled, boolean filled) {
		this.sampled = sampled;
		this.filled = filled;
	}

	public boolean isSampled() {
		return sampled;
	}

	public void setSampled(boolean sampled) {
		this.sampled = sampled;
	}

	public boolean isFilled() {
		return filled;
	}

	public abstract boolean isStacked();

	/** A new renderer of the same kind and settings. */
	public abstract XYRenderer instanceCopy();
}
