/*
 * Visitor that returns a boolean for each concrete overview request type. A request's
 * acceptAlarmDefinitionHandler calls visit(this), and overload resolution on the subclass type
 * selects the matching method below.
 */
package rs.zendenix.icmynet.flow.shared.overview.events;

import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;

public interface AlarmDefinitionHandler {

	/**
	 * Each new request subclass needs its own overload here, and in every implementation.
	 */
	boolean visit(InterfaceDataRequest request);

	boolean visit(ExporterDataRequest request);

	boolean visit(TrafficPatternDataRequest request);

	boolean visit(SubnetDataRequest request);

	boolean visit(SubnetSetDataRequest request);

	boolean visit(EndUserDataRequest request);
}
