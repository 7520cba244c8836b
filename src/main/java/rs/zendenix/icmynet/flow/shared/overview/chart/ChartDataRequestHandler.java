/*
 * Declares one chart-building callback for each concrete overview request type. A request's
 * acceptChartDataHandler calls visit(this), and because `this` then has the subclass type at
 * compile time, Java's overload resolution picks the matching method below without any instanceof
 * checks.
 */
package rs.zendenix.icmynet.flow.shared.overview.chart;

import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;

/**
 * Handles request for different data for overview chart. Different
 * {@link OverviewDataRequest} instaces call appropriate method calling
 * {@link OverviewDataRequest#acceptChartDataHandler(ChartDataRequestHandler)}
 * 
 * 
 */
public interface ChartDataRequestHandler {

	/**
	 * A shared constant; no method in this interface reads it, so its effect depends on the
	 * implementations that use it.
	 */
	public static final int CHART_SAMPLE_COUNT = 150;

	/**
	 * Adding a request type means adding an overload here, which every implementation must then
	 * provide.
	 */
	OverviewChartData visit(final InterfaceDataRequest request);

	OverviewChartData visit(final ExporterDataRequest request);

	OverviewChartData visit(TrafficPatternDataRequest request);

	OverviewChartData visit(SubnetDataRequest request);

	OverviewChartData visit(SubnetSetDataRequest request);

	OverviewChartData visit(EndUserDataRequest request);
}
