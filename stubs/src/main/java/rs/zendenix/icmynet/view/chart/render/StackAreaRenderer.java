package rs.zendenix.icmynet.view.chart.render;

/**
 * Stand-in for the host platform's renderer of series as filled areas stacked on each other.
 */
public class StackAreaRenderer extends XYRenderer {

	public StackAreaRenderer(boolean sampled, boolean filled) {
		super(sampled, filled);
	}

	@Override
	public boolean isStacked() {
		return true;
	}

	@Override
	public XYRenderer instanceCopy() {
		return new StackAreaRenderer(isSampled(), isFilled());
	}
}
