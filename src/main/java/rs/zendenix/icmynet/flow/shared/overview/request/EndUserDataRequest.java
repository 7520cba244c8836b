/*
 * Overview request that identifies its target by an end-user id and dispatches itself to chart,
 * indicators, events and alarm-definition handlers. Each accept method calls handler.visit(this);
 * since `this` has type EndUserDataRequest, the handler's EndUserDataRequest overload runs and its
 * result is returned unchanged. The period comes from the inherited start and end dates.
 */
package rs.zendenix.icmynet.flow.shared.overview.request;

import rs.zendenix.icmynet.flow.shared.overview.chart.ChartDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.overview.events.AlarmDefinitionHandler;
import rs.zendenix.icmynet.flow.shared.overview.events.EventsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.IndicatorsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

public class EndUserDataRequest extends OverviewDataRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setEndUserId is called; nothing here checks it.
	 */
	private Long endUserId;

	/**
	 * Adds no logic of its own, so what is computed depends entirely on the handler
	 * implementation.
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

	public Long getEndUserId() {
		return endUserId;
	}

	public void setEndUserId(Long endUserId) {
		this.endUserId = endUserId;
	}

	@Override
	public String toString() {
		// A null id or date prints as the text null rather than failing.
		StringBuilder builder = new StringBuilder();
		builder.append("EndUserDataRequest [getEndUserId()=")
				.append(getEndUserId()).append(", getStartDate()=")
				.append(getStartDate()).append(", getEndDate()=")
				.append(getEndDate()).append("]");
		return builder.toString();
	}
}
