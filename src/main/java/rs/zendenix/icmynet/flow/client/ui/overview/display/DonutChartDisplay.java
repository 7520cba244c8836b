/*
 * Lets a presenter hand a donut chart its slices to draw.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display;

import java.util.List;

import rs.zendenix.icmynet.view.commons.chart.ChartSlice;

public interface DonutChartDisplay
{
    void draw(List<ChartSlice> series);
}
