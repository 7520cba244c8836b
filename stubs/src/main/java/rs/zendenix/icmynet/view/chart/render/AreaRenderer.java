package rs.zendenix.icmynet.view.chart.render;

/**
 * Stand-in for the host platform's renderer of series as separate lines (filled lightly).
 */
public class AreaRenderer extends XYRenderer {

	public AreaRenderer(boolean sampled, boolean filled) {
		super(sampled, filled);
	}

	@Override
	public boolean isStacked() {
		return false;
	}

	@Override
	public XYRenderer instanceCopy() {
		return new AreaRenderer(isSampled(), isFilled());
	}
}
