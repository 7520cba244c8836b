/*
 * Overview request naming a subnet by id together with a pattern id, for the inherited start and
 * end dates. Its four accept methods each pass the request to the supplied handler with
 * visit(this), letting overload resolution choose the SubnetDataRequest variant. Chart data,
 * indicators, event statistics or the alarm-definition boolean are returned unchanged.
 */
package rs.zendenix.icmynet.flow.shared.overview.request;

import rs.zendenix.icmynet.flow.shared.overview.chart.ChartDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.overview.events.AlarmDefinitionHandler;
import rs.zendenix.icmynet.flow.shared.overview.events.EventsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.IndicatorsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

public class SubnetDataRequest extends OverviewDataRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are boxed Longs that stay null until their setters run; nothing here requires
	 * either one.
	 */
	private Long patternId;
	private Long subnetId;

	/**
	 * Uses the same one-line dispatch as the sibling request classes; what happens for a subnet
	 * lives entirely in the visit(SubnetDataRequest) implementations.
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

	public Long getSubnetId() {
		return subnetId;
	}

	public void setSubnetId(final Long subnetId) {
		this.subnetId = subnetId;
	}

	@Override
	public String toString() {
		// The pattern id is listed before the subnet id; a null value prints as null.
		StringBuilder builder = new StringBuilder();
		builder.append("SubnetDataRequest [getPatternId()=")
				.append(getPatternId()).append(", getSubnetId()=")
				.append(getSubnetId()).append(", getStartDate()=")
				.append(getStartDate()).append(", getEndDate()=")
				.append(getEndDate()).append("]");
		return builder.toString();
	}
	
}
