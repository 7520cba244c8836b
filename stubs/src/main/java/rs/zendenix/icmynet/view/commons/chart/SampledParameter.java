package rs.zendenix.icmynet.view.commons.chart;

/**
 * Stand-in for the host platform's switch between sampled and whole data of a chart.
 */
public interface SampledParameter {

	boolean isSampled();

	void setSampled(boolean sampled);
}
