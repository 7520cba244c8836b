package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.overview.display.DonutChartDisplay;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.model.netflow.IndicatorsData;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.chart.ChartSlice;

/**
 * Listener listens for {@link IndicatorsData} changes and invokes repainting of the inputed donut displays
 * (the current one and the previous/compare one).
 */
public class DonutListener implements IndicatorsAndDonutPresenter.PresenterListener
{
    /**
     * These match the RGB values used for the minus and plus series in ChartPresenter, so the
     * donut and line colours agree.
     */
    private static final String COLOR_IN = "#d96546";
    private static final String COLOR_OUT = "#7a8a9a";
    private DonutChartDisplay currentDisplay, previousDisplay;

    public DonutListener(final DonutChartDisplay currentDisplay, final DonutChartDisplay previousDisplay)
    {
        this.currentDisplay = currentDisplay;
        this.previousDisplay = previousDisplay;
    }

    @Override
    public void onDataLoad(final IndicatorsData data, final CommonDisplayItem cdi)
    {
        drawDonut(data, cdi, currentDisplay, COLOR_OUT, COLOR_IN);
        // Without compare data, the previous donut is cleared by drawing an empty slice list.
        drawDonut(null, cdi, previousDisplay, COLOR_OUT, COLOR_IN);
    }

    @Override
    public void onDataLoad(final IndicatorsData actualData, final IndicatorsData compareData, final CommonDisplayItem cdi)
    {
        drawDonut(actualData, cdi, currentDisplay, COLOR_OUT, COLOR_IN);
        drawDonut(compareData, cdi, previousDisplay, COLOR_OUT, COLOR_IN);
    }

    /**
     * A null data set, or one where both sums are 0, draws an empty donut. Otherwise only sums
     * greater than 0 get a slice, so a one-direction volume gives a single full ring.
     */
    private void drawDonut(IndicatorsData data, final CommonDisplayItem cdi, DonutChartDisplay display, String colorOut, String colorIn)
    {
        if (noDataToDraw(data))
        {
            display.draw(Collections.<ChartSlice>emptyList());
            return;
        }
        List<ChartSlice> slices = new LinkedList<ChartSlice>();
        if (data.getSumOut() > 0)
        {
            ChartSlice out = new ChartSlice(data.getSumOut(), colorOut, getInfo(cdi, FlowMessages.instance.mainPanelChartVolOutTooltip()));
            slices.add(out);
        }
        if (data.getSumIn() > 0)
        {
            ChartSlice in = new ChartSlice(data.getSumIn(), colorIn, getInfo(cdi, FlowMessages.instance.mainPanelChartVolInTooltip()));
            slices.add(in);
        }
        display.draw(slices);
    }

    private boolean noDataToDraw(IndicatorsData data)
    {
        return data == null || (data.getSumOut() == 0 && data.getSumIn() == 0);
    }

    /**
     * Returns the inputed {@code inOut} argument if this is NOT an Exporter overview.
     * The {@code inOut} argument can actually be IN or OUT volume information.
     * If an exporter is selected then the total volume tooltip is returned instead.
     */
    private String getInfo(final CommonDisplayItem cdi, final String inOut)
    {
        // For exporters, both slices get the total-volume tooltip.
        return isExporterOverview(cdi) ? FlowMessages.instance.mainPanelChartTotalVolTooltip() : inOut;
    }

    private boolean isExporterOverview(final CommonDisplayItem cdi)
    {
        return cdi instanceof ExporterNode;
    }
}
