package rs.zendenix.icmynet.flow.shared.overview.request;

import java.io.Serializable;
import java.util.Date;

import rs.zendenix.icmynet.flow.shared.overview.chart.ChartDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.overview.events.AlarmDefinitionHandler;
import rs.zendenix.icmynet.flow.shared.overview.events.EventsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.IndicatorsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.utility.shared.EventStatistics;

/**
 * Overview request for one node over a period; each subclass names its node and passes itself to
 * the handler's matching visit method. The compare period lies compareOffsetInMillis before the
 * requested one and is asked for unless compare is disabled.
 */
public abstract class OverviewDataRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startDate;
	private Date endDate;
	/**
	 * How far the compare period lies before the requested one, for example 86400000 for the day
	 * before. It is 0 unless set.
	 */
	private long compareOffsetInMillis;
	/**
	 * On by default. It can only be switched off, and nothing here turns it back on.
	 */
	private boolean compare = true;

	/**
	 * Each subclass calls the handler's method for its own node type and returns that method's
	 * result.
	 */
	public abstract OverviewChartData acceptChartDataHandler(ChartDataRequestHandler handler);

	public abstract OverviewIndicatorsData acceptIndicatorsDataHandler(IndicatorsDataRequestHandler handler);

	public abstract EventStatistics acceptEventDataHandler(EventsDataRequestHandler handler);

	public abstract boolean acceptAlarmDefinitionHandler(AlarmDefinitionHandler handler);

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(final Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(final Date endDate) {
		this.endDate = endDate;
	}

	public long getCompareOffsetInMillis() {
		return compareOffsetInMillis;
	}

	public void setCompareOffsetInMillis(final long compareOffsetInMillis) {
		this.compareOffsetInMillis = compareOffsetInMillis;
	}

	public boolean isCompare() {
		return compare;
	}

	public void disableCompare() {
		this.compare = false;
	}
}
