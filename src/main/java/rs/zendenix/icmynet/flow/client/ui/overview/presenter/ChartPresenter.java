package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadOverviewDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadOverviewDataResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.shared.overview.chart.DatasetWrapper;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.flow.shared.sample.DataSeriesKind;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.flow.client.ui.overview.display.ChartDisplay;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.timeframe.TimeframeFactory;
import rs.zendenix.icmynet.view.framework.client.ui.util.ContentPresenter;

/**
 * Manages loading and drawing of the charts: main and mini charts (flows+packets).
 * Both are rendered simultaneously using this presenter
 */
public class ChartPresenter extends OverviewPresenter
{
    private static final String OVERVIEW_CHART_TITLE = FlowMessages.instance.mainPanelChartThroughput();
    private static final String MINUS_SERIES_COLOR = "rgba(217, 101, 70, 0.8)";
    private static final String PLUS_SERIES_COLOR = "rgba(122, 138, 154, 0.8)";

    /**
     * Receives each dataset from a DatasetWrapper and attaches it, with stroke colour, width and
     * dash pattern, to the chart registered for its content type. One instance is made per load:
     * false for the actual data, true for the compare data.
     */
    public class DatasetConsumer implements DatasetWrapper.DataConsumer
    {
        private boolean compare;

        public DatasetConsumer(final boolean compare)
        {
            this.compare = compare;
        }

        @Override
        public void consume(final XYDataset dataset, final Content content, final DataSeriesKind kind)
        {
            // Compare series get a dash array and a width of 1, so on the bytes chart they stand
            // out from the 2-pixel actual line.
            final RenderProperties seriesProperties = createDataSeriesProperties(getSeriesColor(kind, compare), getStrokeWidth(content, compare),
                                                                                compare);
            dataset.putProperties(kind, seriesProperties);
            // A content type with no registered chart gives null here and a NullPointerException;
            // only BYTES, PACKETS and FLOWS are registered by the constructor.
            chartMap.get(content).addDataSet(dataset);
        }
    }

    /**
     * Handler that can be attached to {@link ChartPresenter} if someone wants to monitor {@link ZoomInEvent} or {@link ZoomOutEvent} events.
     */
    public interface ZoomChangeHandler
    {
        /**
         * Called whenever a {@link ZoomInEvent} or a {@link ZoomOutEvent} occurs.
         */
        void onZoom();
    }

    /**
     * Stack of timeframes pushed whenever user requests a zoom on the main chart.
     * Removing of timeframes on this stack will cause the charts to revert to a previous state.
     */
    private LinkedList<Timeframe> zoomStack = new LinkedList<Timeframe>();
    /**
     * Mapping between the input content types and the actual charts used to display users data.
     */
    private Map<Content, ChartDisplay> chartMap = new EnumMap<Content, ChartDisplay>(Content.class);

    /**
     * Handler that will be notified when zoom occurs. Can be <code>null</code>.
     */
    private ZoomChangeHandler zoomHandler;

    /**
     * Used to set title to the chart.
     * That title contains content type plus label
     */
    private Content content;

    /**
     * The BYTES chart is the main chart: zoom handlers and the X-axis zoom type are attached to it
     * only, and getMainChart reads it back through the same key.
     */
    public ChartPresenter(final ChartDisplay mainChart, final ChartDisplay miniChartPackets, final ChartDisplay miniChartFlows, final Content content)
    {
        chartMap.put(Content.BYTES, mainChart);
        chartMap.put(Content.PACKETS, miniChartPackets);
        chartMap.put(Content.FLOWS, miniChartFlows);
        //for convenient retrieval we assign a content type to the chart presenter.
        //In that way the presenter doesn't have to ask the gui what kind of content type the view represents
        this.content = content;
        //make sure that the drawing cycle is complete and only then set zoom type
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
        {
            @Override
            public void execute()
            {
                // Deferred so the chart has finished its drawing cycle before the zoom type is
                // set.
                mainChart.setZoomType(XYChart.ZoomType.X_AXIS);
            }
        });
        addZoomHandlers(mainChart);
    }

    /**
     * The title is appended escaped between constant bold tags, so it cannot inject markup. The
     * unit comes from this presenter's content, not from the chart passed in. A null or empty
     * description adds nothing after the unit.
     */
    private void setTitleToChart(ChartDisplay chartDisplay, final String title, final String description)
    {
        final SafeHtmlBuilder shb = new SafeHtmlBuilder();
        shb.appendHtmlConstant("<b>");
        shb.appendEscaped(title);
        shb.appendEscaped(" - ");
        final String unitTroughput = ContentPresenter.asUnitThroughput(getContent());
        shb.appendEscaped(unitTroughput);
        shb.appendHtmlConstant("</b>");

        if (description != null && !description.isEmpty())
        {
            shb.appendEscaped(" ").appendEscaped(description);
        }
        chartDisplay.setChartTitle(shb.toSafeHtml());
    }

    private void addZoomHandlers(ChartDisplay display)
    {
        display.addZoomInEventHandler(new ZoomInEvent.Handler()
        {
            @Override
            public void onZoomIn(final ZoomInEvent event)
            {
                // The chart's own zoom is cancelled; the zoom is instead applied by firing a new
                // time selection, which reloads every chart for the selected range.
                event.cancel();
                if (zoomHandler != null)
                {
                    zoomHandler.onZoom();
                }
                // The event's X values are epoch milliseconds and are truncated to long. For
                // example, 1000.9 becomes 1000.
                final Date start = new Date((long) event.getX1());
                final Date end = new Date((long) event.getX2());
                final Timeframe timeframe = TimeframeFactory.from(start, end);
                // The timeframe is pushed before the event is fired, so checkForZoomReset can
                // recognise it as a zoom step rather than a fresh selection.
                zoomStack.addLast(timeframe);
                Framework.fireEvent(new TimeSelectionEvent(timeframe));
            }
        });

        display.addZoomOutEventHandler(new ZoomOutEvent.Handler()
        {
            @Override
            public void onZoomOut(ZoomOutEvent event)
            {
                if (zoomHandler != null)
                {
                    zoomHandler.onZoom();
                }
                // removeLast throws NoSuchElementException when the stack is empty, so each
                // zoom-out must be matched by an earlier zoom-in on this presenter.
                zoomStack.removeLast();
                Framework.getState().goToPreviousTimeframe();
            }
        });
    }

    /**
     * A timeframe that is already on the stack is a zoom step and keeps the stack. Any other
     * timeframe starts a new zoom history and resets the main chart's zoom.
     */
    private void checkForZoomReset(Timeframe timeframe)
    {
        if (zoomStack.contains(timeframe))
        {
            //we are dealing with previously pushed timeframe
            //that will cause a Back to the previous state, so we DO NOT want to reset the zoom.
            return;
        }
        //clear the stack and reset the zoom for the charts themselves.
        zoomStack.clear();
        getMainChart().resetZoom();
    }

    @Override
    protected void loadData(final CommonDisplayItem cdi)
    {
        checkForZoomReset(timeframe);
        // The request is not null-checked here, unlike in IndicatorsAndDonutPresenter.
        final OverviewDataRequest request = buildRequest(cdi, timeframe, super.isCompare());
        final LoadOverviewDataCommand cmd = new LoadOverviewDataCommand(Framework.getSession("netflow"));
        cmd.setRequest(request);
        Framework.execute(cmd, new ServiceResponse<LoadOverviewDataResponse>()
        {
            @Override
            public void onResponse(final LoadOverviewDataResponse result)
            {
                final DatasetWrapper mainDataset = result.getChartData().getActualDataset();
                final DatasetWrapper compareDataset = result.getChartData().getCompareDataset();
                // Old datasets are cleared before new ones are added. Without this, every load
                // would stack more series onto the charts.
                clearChartData();

                if (mainDataset != null && !mainDataset.isEmpty())
                {
                    mainDataset.forEach(new DatasetConsumer(false));
                }
                if (compareDataset != null && !compareDataset.isEmpty())
                {
                    compareDataset.forEach(new DatasetConsumer(true));
                }
                // When neither dataset has data, drawEmptyCharts draws empty charts, and
                // drawCharts below then draws them again.
                if ((compareDataset == null || compareDataset.isEmpty()) && (mainDataset == null || mainDataset.isEmpty()))
                {
                    //no data available. we want to draw the empty savvy charts
                    drawEmptyCharts();
                }
                // Always reached, so the charts are redrawn after every response, even when empty
                // charts were already drawn.
                drawCharts();
            }
        });
    }

    @Override
    protected void performActions(final ExporterNode exporterNode)
    {
        //for exporter nodes we never display any IN data, only throughput OUT
        setPlusOnlyCharts();
        // The empty description leaves only the title and unit, with no plus/minus hint.
        setTitleToChart(getMainChart(), OVERVIEW_CHART_TITLE, "");
    }

    @Override
    protected void performActions(final InterfaceNode interfaceNode)
    {
        adjustOutInCharts();
    }

    @Override
    protected void performActions(final PatternNode patternNode)
    {
        adjustOutInCharts();
    }

    @Override
    protected void performActions(final SubnetNode subnetNode)
    {
        adjustOutInCharts();
    }

    @Override
    protected void performActions(final SubnetSetNode subnetSetNode)
    {
        adjustOutInCharts();
    }

    /**
     * Used for every node type except exporters: the charts show OUT above the axis and IN below
     * it, and the title states this.
     */
    private void adjustOutInCharts()
    {
        setPlusMinusCharts();
        final String plusOutMinusIn = "(" + FlowMessages.instance.reportPlusOutMinusIn() + ")";
        setTitleToChart(getMainChart(), OVERVIEW_CHART_TITLE, plusOutMinusIn);
    }

    private void setPlusOnlyCharts()
    {
        for (ChartDisplay chartDisplay : chartMap.values())
        {
            chartDisplay.setPlusOnlyChart();
        }
    }

    private void setPlusMinusCharts()
    {
        for (ChartDisplay chartDisplay : chartMap.values())
        {
            chartDisplay.setPlusMinusChart();
        }
    }

    private void clearChartData()
    {
        for (ChartDisplay chartDisplay : chartMap.values())
        {
            chartDisplay.clearDataSets();
        }
    }

    private void drawCharts()
    {
        for (ChartDisplay chartDisplay : chartMap.values())
        {
            chartDisplay.draw(timeframe);
        }
    }

    private static RenderProperties createDataSeriesProperties(final String color, final int strokeWidth, final boolean compare)
    {
        final RenderProperties properties = new RenderProperties();
        properties.setStrokeColor(color);
        properties.setStrokeWidth(strokeWidth);
        properties.setFillColor(null);
        properties.setStrokeDashArray(compare);
        return properties;
    }

    public void resizeCharts()
    {
        for (ChartDisplay chartDisplay : chartMap.values())
        {
            chartDisplay.onResize();
        }
    }

    /**
     * Redraws only when the state changes. Only the main chart's sampled flag is compared, so the
     * charts are assumed to share the same state.
     */
    public void redrawSampled(final boolean sampled)
    {
        //we assume here that all charts have the same sampled state.
        //if that is not the case, we risk to have a rendering problem
        if (sampled != getMainChart().isSampled())
        {
            for (ChartDisplay chartDisplay : chartMap.values())
            {
                chartDisplay.setSampled(sampled);
                chartDisplay.draw(timeframe);
            }
        }
    }

    private ChartDisplay getMainChart()
    {
        return chartMap.get(Content.BYTES);
    }

    private void drawEmptyCharts()
    {
        for (ChartDisplay chartDisplay : chartMap.values())
        {
            chartDisplay.clearDataSets();
            chartDisplay.draw(timeframe);
        }
    }

    private String getSeriesColor(final DataSeriesKind kind, final boolean compare)
    {
        if (compare)
        {
            //TODO have to set a greenish color to the compare data. in that way it will immediately be distinguishable from
            //the main data
            return kind.equals(DataSeriesKind.PLUS) ? PLUS_SERIES_COLOR : MINUS_SERIES_COLOR;
        } else
        { return kind.equals(DataSeriesKind.PLUS) ? PLUS_SERIES_COLOR : MINUS_SERIES_COLOR; }
    }

    /**
     * Only the bytes chart varies its width: 2 for the actual series and 1 for the compare series.
     * The packets and flows charts are always 1.
     */
    private int getStrokeWidth(final Content contentType, final boolean thinLine)
    {
        if (!contentType.equals(Content.BYTES))
        {
            return 1;
        } else
        {
            /*
             * If this is THE line for bytes chart next to the default line then we set it one pixel thicker, so that it is clearly identifiable.
             */
            if (thinLine)
            {
                return 1;
            } else
            {
                return 2;
            }
        }
    }

    public ZoomChangeHandler getZoomHandler()
    {
        return zoomHandler;
    }

    public void setZoomHandler(final ZoomChangeHandler zoomHandler)
    {
        this.zoomHandler = zoomHandler;
    }

    public Content getContent()
    {
        return content;
    }

    public void setContent(final Content content)
    {
        this.content = content;
    }
}
