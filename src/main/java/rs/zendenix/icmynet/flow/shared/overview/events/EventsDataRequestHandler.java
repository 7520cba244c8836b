/*
 * Visitor that produces EventStatistics for each concrete overview request type.
 * acceptEventDataHandler on a request calls visit(this), and the argument's compile-time subclass
 * type selects the overload below.
 */
package rs.zendenix.icmynet.flow.shared.overview.events;

import rs.zendenix.icmynet.flow.shared.overview.request.EndUserDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.ExporterDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.InterfaceDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.SubnetSetDataRequest;
import rs.zendenix.icmynet.flow.shared.overview.request.TrafficPatternDataRequest;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

public interface EventsDataRequestHandler {

	/**
	 * There are six overloads, one per request subclass, and an implementation must supply all of
	 * them.
	 */
	EventStatistics visit(InterfaceDataRequest request);

	EventStatistics visit(ExporterDataRequest request);

	EventStatistics visit(TrafficPatternDataRequest request);

	EventStatistics visit(SubnetDataRequest request);

	EventStatistics visit(SubnetSetDataRequest request);

	EventStatistics visit(EndUserDataRequest request);
}
