/*
 * Overview request for one traffic pattern, identified only by its pattern id, over the inherited
 * start and end dates. Each accept method passes this request to the supplied chart, indicators,
 * events or alarm-definition handler through visit(this). The handler's TrafficPatternDataRequest
 * overload computes the result that is returned.
 */
package rs.zendenix.icmynet.flow.shared.overview.request;

import rs.zendenix.icmynet.flow.shared.overview.chart.ChartDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.overview.events.AlarmDefinitionHandler;
import rs.zendenix.icmynet.flow.shared.overview.events.EventsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.IndicatorsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

public class TrafficPatternDataRequest extends OverviewDataRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the subnet requests, no second id narrows the target; the field is null until
	 * setPatternId runs.
	 */
	private Long patternId;

	/**
	 * The accept methods change no state, so the same request can be passed to several handlers in
	 * turn.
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

	public Long getPatternId() {
		return patternId;
	}

	public void setPatternId(final Long patternId) {
		this.patternId = patternId;
	}

	@Override
	public String toString() {
		// Prints the pattern id and the dates; null values appear as null.
		StringBuilder builder = new StringBuilder();
		builder.append("TrafficPatternDataRequest [getPatternId()=")
				.append(getPatternId()).append(", getStartDate()=")
				.append(getStartDate()).append(", getEndDate()=")
				.append(getEndDate()).append("]");
		return builder.toString();
	}
}
