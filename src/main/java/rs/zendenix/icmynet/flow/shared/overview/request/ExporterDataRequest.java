/*
 * Overview request scoped to one exporter, identified by its IPAddress, for the inherited start
 * and end dates. Like the other request types, it routes each of the four handler kinds back to
 * itself: every accept method calls visit(this), and the compile-time type ExporterDataRequest
 * selects the handler's exporter overload, whose result is passed through.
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

public class ExporterDataRequest extends OverviewDataRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the setter stores the address as given.
	 */
	private IPAddress exporterAddress;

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

	/**
	 * The boolean comes straight from the handler's exporter overload; this class supplies no
	 * default.
	 */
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

	@Override
	public String toString() {
		// The address is rendered through its own toString; a null address prints as null.
		StringBuilder builder = new StringBuilder();
		builder.append("ExporterDataRequest [getExporterAddress()=")
				.append(getExporterAddress()).append(", getStartDate()=")
				.append(getStartDate()).append(", getEndDate()=")
				.append(getEndDate()).append("]");
		return builder.toString();
	}
}
