package rs.zendenix.icmynet.view.chart.selection;

/**
 * Stand-in for the host platform's look of a marked series: the others are drawn paler.
 */
public class BrighterSelectionStrategy {

	/** The opacity of a series while one series (or none) is marked. */
	public double opacity(boolean marked, boolean anyMarked) {
		return !anyMarked || marked ? 1.0 : 0.35;
	}
}
