/*
 * Overview request for a single interface, named by an exporter IPAddress plus an interface index,
 * over the inherited start and end dates. Each accept method hands the request to the given
 * handler with visit(this), so that handler's InterfaceDataRequest overload produces the result,
 * which is returned as is.
 */
package rs.zendenix.icmynet.flow.shared.overview.request;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.flow.shared.overview.chart.ChartDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.overview.events.AlarmDefinitionHandler;
import rs.zendenix.icmynet.flow.shared.overview.events.EventsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.IndicatorsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

public class InterfaceDataRequest extends OverviewDataRequest {

	private static final long serialVersionUID = 1L;

	private IPAddress exporterAddress;
	/**
	 * A primitive, so an unset index reads as 0, and 0 cannot be told apart from an explicit
	 * setInterfaceIndex(0).
	 */
	private int interfaceIndex;

	/**
	 * This method cannot move to the superclass: there `this` would have the superclass type, and
	 * the handler declares no visit overload for that type.
	 */
	@Override
	public OverviewChartData acceptChartDataHandler(
			final ChartDataRequestHandler handler) {
		return handler.visit(this);
	}

	@Override
	public OverviewIndicatorsData acceptIndicatorsDataHandler(final IndicatorsDataRequestHandler handler) {
		return handler.visit(this);
	}

	@Override
	public EventStatistics acceptEventDataHandler(final EventsDataRequestHandler handler) {
		return handler.visit(this);
	}

	@Override
	public boolean acceptAlarmDefinitionHandler(final AlarmDefinitionHandler handler) {
		return handler.visit(this);
	}

	public IPAddress getExporterAddress() {
		return exporterAddress;
	}

	public void setExporterAddress(final IPAddress exporterAddress) {
		this.exporterAddress = exporterAddress;
	}

	public int getInterfaceIndex() {
		return interfaceIndex;
	}

	public void setInterfaceIndex(final int interfaceIndex) {
		this.interfaceIndex = interfaceIndex;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The index prints as a plain number, which is 0 when it was never set.
		builder.append("InterfaceDataRequest [getExporterAddress()=")
				.append(getExporterAddress()).append(", getInterfaceIndex()=")
				.append(getInterfaceIndex()).append(", getStartDate()=")
				.append(getStartDate()).append(", getEndDate()=")
				.append(getEndDate()).append("]");
		return builder.toString();
	}
}
