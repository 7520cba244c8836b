/*
 * Returns the chart data produced for a LoadOverviewDataCommand; chartData stays null until the
 * sender sets it.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class LoadOverviewDataResponse extends Response
{
    private static final long serialVersionUID = 1L;

    private OverviewChartData chartData;

    public OverviewChartData getChartData()
    {
	return chartData;
    }

    public void setChartData(OverviewChartData chartData)
    {
	this.chartData = chartData;
    }
}
