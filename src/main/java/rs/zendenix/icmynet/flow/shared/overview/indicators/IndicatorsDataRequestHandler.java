/*
 * Visitor that produces OverviewIndicatorsData for each concrete overview request type. A
 * request's acceptIndicatorsDataHandler passes itself in, so the overload matching its class runs
 * with no casting.
 */
package rs.zendenix.icmynet.flow.shared.overview.indicators;

import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;

public interface IndicatorsDataRequestHandler {

	/**
	 * Adding a request subclass requires a new overload here and an implementation of it in every
	 * handler.
	 */
	OverviewIndicatorsData visit(InterfaceDataRequest request);

	OverviewIndicatorsData visit(ExporterDataRequest request);

	OverviewIndicatorsData visit(TrafficPatternDataRequest request);

	OverviewIndicatorsData visit(SubnetDataRequest request);

	OverviewIndicatorsData visit(SubnetSetDataRequest request);

	OverviewIndicatorsData visit(EndUserDataRequest request);
}
