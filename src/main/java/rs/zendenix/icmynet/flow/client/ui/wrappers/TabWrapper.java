/*
 * Builds one flow-statistics tab from a filter bar, a main chart, two mini charts, a table and the
 * gajinaSlicica widget, and keeps them all in step with one shared SmartDataLoad. Framework
 * events, filter changes, table sorting and refresh timers all end in loadData. loadData blocks
 * the layout and defers sdl.load, using sample counts taken from the layout width. sdl then
 * notifies its registered observers, including this tab through onDataLoad. Throughput charts are
 * drawn one at a time through the readyToDraw queue, and each render-complete callback starts the
 * next chart. Most handlers act only while FlowModule is active and the global ViewParameters
 * point at this tab's view and tab info.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import rs.zendenix.icmynet.chart.event.PieClickEvent;
import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.react.ReactGwtCommunicationAdapter;
import rs.zendenix.icmynet.flow.client.ui.common.ReportRequestBuilder;
import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfoPresenter;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SmartDataLoad;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.client.ui.event.ChartRenderingCompleteHandler;
import rs.zendenix.icmynet.flow.client.ui.event.DataLoadObserver;
import rs.zendenix.icmynet.flow.client.ui.event.FilterValueChange;
import rs.zendenix.icmynet.flow.client.ui.event.ReportRequestHandler;
import rs.zendenix.icmynet.flow.client.ui.event.TabRefreshEvent;
import rs.zendenix.icmynet.flow.client.ui.event.TableItemSelectHandler;
import rs.zendenix.icmynet.flow.client.ui.event.TableRowClickHandler;
import rs.zendenix.icmynet.flow.client.ui.event.TableRowIncludeExcludeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.TableWrapperSelectEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersType;
import rs.zendenix.icmynet.flow.client.ui.event.WrapperCompleteEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.client.ui.wrappers.component.ScheduleReportDialog;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.OrderingDir;
import rs.zendenix.icmynet.model.netflow.params.OrderingOp;
import rs.zendenix.icmynet.model.netflow.params.OrderingSel;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.utility.Base64Util;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.table.event.SortChangeEvent;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.timeframe.TimeframeFactory;

/**
 * Acts as a resizable, activatable container and as a load observer: onResize is debounced,
 * activate clears any single-series selection, and onDataLoad/onLoadFailure manage the glass
 * panels and the draw queue.
 */
public class TabWrapper extends Composite implements RequiresResize, ProvidesResize, RequiresActivate, DataLoadObserver {

    /**
     * Horizontal pixels given to one sample; getSampleCount divides the usable chart width by this
     * to get a sample count.
     */
    private static final double CHART_SAMPLE_WIDTH_PX = 8.0;

    /**
     * 1000 * 60 * 5 = 300000 ms; setupTimer schedules a single reload this long after each load,
     * but only when the timeframe ends at the current time.
     */
    private static final int REFRESH_PERIOD = 1000 * 60 * 5;
    /**
     * Created through GWT deferred binding; the constructor binds it only after every provided
     * field exists.
     */
    private static TabWrapperUiBinder uiBinder = GWT.create(TabWrapperUiBinder.class);
    /**
     * Sample counts the loader is allowed to ask for; getSampleCount snaps a computed count to the
     * nearest entry, and counts above 1000 pass through unchanged.
     */
    private static final int[] DIVISORS = {1, 2, 4, 5, 8, 10, 20, 25, 40, 50, 100, 125, 200, 250, 500, 1000};

    interface TabWrapperUiBinder extends UiBinder<Widget, TabWrapper> {
    }

    @UiField
    DockLayoutPanel layout;

    /**
     * provided = true means the binder uses the instance already in this field, so the constructor
     * must assign it before createAndBindUi.
     */
    @UiField(provided = true)
    FilterWrapper filter;

    @UiField(provided = true)
    ChartWrapper mainChart;

    @UiField(provided = true)
    ChartWrapper miniChartTop;

    @UiField(provided = true)
    ChartWrapper miniChartBottom;

    @UiField(provided = true)
    TableWrapper table;

    /**
     * Created by the UiBinder template rather than the constructor, so it is only usable after
     * initWidget; it is registered as a loader observer and resized with the other wrappers.
     */
    @UiField
    RelatedImageWrapper gajinaSlicica;

    /**
     * Single loader shared by all wrappers of this tab; its identifier, timeframe, selectors,
     * ordering and sample counts are set before each load.
     */
    private SmartDataLoad sdl;
    /**
     * Queue of charts that still need drawing; only the head is redrawn, and a valid render
     * removes it and starts the next one.
     */
    private ArrayList<ChartWrapper> readyToDraw;
    private ShowParameters showParameters;
    /**
     * Key highlighted in the table and charts by selectRow; separate from sdl's single selected
     * key, which changes what the charts show.
     */
    private Comparable<?> selectedKey;

    /**
     * Last size applied by resizeWrappers; a layout with the same size skips the resize work.
     */
    private int tabWidth = 0;
    private int tabHeight = 0;

    /**
     * resizeTimer debounces onResize; refreshTimer is the pending periodic reload, cancelled at
     * the start of each loadData.
     */
    private Timer resizeTimer = null;
    private Timer refreshTimer = null;

    /**
     * When true, table selection narrows the charts through sdl; when false, it is only forwarded
     * as a TableWrapperSelectEvent.
     */
    private boolean singleSelectable = true;

    /**
     * Timeframes pushed by chart zoom-in; a load whose timeframe is on this stack keeps the chart
     * zoom, and any other load clears it.
     */
    private LinkedList<Timeframe> zoomStack = new LinkedList<Timeframe>();

    /**
     * Pending selection: when set, keyToSelect is applied by drawAppropriateWrappers or by the
     * main chart's completion handler once data is loaded.
     */
    private boolean waitToSelectAfterLoad = false;
    private String keyToSelect = null;

    /**
     * Checked when the tab is not active, so an in-progress render can be invalidated; cleared
     * when a valid render completes.
     */
    private ChartWrapper currentRendering = null;

    /**
     * Order matters here: every provided field must exist before createAndBindUi, the table needs
     * the filter's field selectors, and gajinaSlicica exists only after binding, so observers are
     * registered last.
     */
    public TabWrapper(ShowParameters showParams) {
        readyToDraw = new ArrayList<ChartWrapper>();
        showParameters = showParams;
        sdl = new SmartDataLoad();
        filter = new FilterWrapper(showParams.getTabInfo());

        // The main chart starts on bytes with X-axis zoom, and the mini charts take packets and
        // flows with zoom off, which matches the content rotation in prepareToLoad.
        mainChart = new ChartWrapper(Content.BYTES);
        mainChart.setZoomType(XYChart.ZoomType.X_AXIS);

        miniChartTop = new ChartWrapper(Content.PACKETS);
        miniChartTop.setMiniMode();
        miniChartTop.setZoomType(XYChart.ZoomType.NONE);

        miniChartBottom = new ChartWrapper(Content.FLOWS);
        miniChartBottom.setMiniMode();
        miniChartBottom.setZoomType(XYChart.ZoomType.NONE);

        String tabName = TabInfoPresenter.getNamePlural(showParameters.getTabInfo());
        table = new TableWrapper(tabName, filter.getFieldSelectors());

        initWidget(uiBinder.createAndBindUi(this));

        // This tab and each wrapper all observe the same loader, so one sdl.load feeds every view.
        sdl.addObserver(this); // onDataLoad
        sdl.addObserver(gajinaSlicica);
        sdl.addObserver(table);
        sdl.addObserver(mainChart);
        sdl.addObserver(miniChartTop);
        sdl.addObserver(miniChartBottom);

        bindHandlers();
    }

    /**
     * Registers global framework handlers plus handlers on the child wrappers; all of them share
     * this tab's fields, the readyToDraw queue and sdl.
     */
    private void bindHandlers() {

        Framework.addEventHandler(ViewParametersChangeEvent.TYPE, new ViewParametersChangeHandler() {
            @Override
            public void onChange(ViewParametersChangeEvent event) {
                // Sampled and content settings are copied into this tab's widgets even when it is
                // inactive, so the tab is up to date when shown.
                if (event.getType() == ViewParametersType.SAMPLED) {
                    mainChart.setSampled(ViewParameters.getInstance().isSampled());
                    miniChartTop.setSampled(ViewParameters.getInstance().isSampled());
                    miniChartBottom.setSampled(ViewParameters.getInstance().isSampled());
                } else if (event.getType() == ViewParametersType.CONTENT) {
                    filter.setContent(ViewParameters.getInstance().getContent(), false);
                }

                // Only the visible tab reacts beyond this point: the module must be active and the
                // global view and tab info must be the same objects as this tab's.
                boolean isActive = FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo()
                        && ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo();

                if (isActive) {

                    if (ViewParametersType.START_TIMER.equals(event.getType())) {
                        setupTimer();
                    }

                    // A sampled-mode change needs no reload, only a full redraw of the charts from
                    // the data already held.
                    if (event.getType() == ViewParametersType.SAMPLED) {
                        redrawAllCharts();
                        return;
                    } else if (event.getType() == ViewParametersType.CHART_TYPE) {
                        // Deferred so the re-show runs after the current event dispatch; it must
                        // show the wrappers for the new chart type before the table refresh and
                        // the redraw.
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

                            @Override
                            public void execute() {
                                showAppropriateWrappers();
                                table.refreshTable();
                                drawAppropriateWrappers();
                                animateTableBars();
                            }
                        });

                        ReactGwtCommunicationAdapter.notifyReactPart(ViewParameters.getInstance(), filter);
                        return;
                    }

                    // The global selection is copied into showParameters first, because
                    // loadData(false) and prepareToLoad read the user object from showParameters
                    // rather than ViewParameters.
                    CommonDisplayItem cdi = ViewParameters.getInstance().getUserObject();
                    Timeframe timeframe = ViewParameters.getInstance().getTimeframe();

                    showParameters.setUserObject(cdi);
                    showParameters.setTimeframe(timeframe);

                    filter.adjustFilter(cdi);

                    // sdl does not hold data for this combination of object, timeframe, content
                    // and traffic type, so the data is reloaded; the chart type is synced first so
                    // prepareToLoad passes the new type to sdl.
                    if (!(sdl.isLoaded(cdi, timeframe, filter.getContent(), getTrafficType()))) {
                        if (filter.getChartType() != ViewParameters.getInstance().getChartType()) {
                            filter.setChartType(ViewParameters.getInstance().getChartType(), true);
                        }
                        loadData(false); // no need to set user object here
                    } else {
                        // Data is already loaded: a chart-type change only re-shows and redraws.
                        // Otherwise, a highlighted row forces a reload, whose prepareToLoad clears
                        // that row, and with no highlighted row the existing data is just drawn.
                        if (filter.getChartType() != ViewParameters.getInstance().getChartType()) {
                            filter.setChartType(ViewParameters.getInstance().getChartType(), true);
                            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

                                @Override
                                public void execute() {
                                    showAppropriateWrappers();
                                    table.refreshTable();
                                    drawAppropriateWrappers();
                                    animateTableBars();
                                }
                            });
                        } else {
                            if (selectedKey != null) {
                                loadData(false);

                            } else {
                                drawAppropriateWrappers();
                            }
                        }
                    }

                    ReactGwtCommunicationAdapter.notifyReactPart(ViewParameters.getInstance(), filter);
                } else {
                    // An inactive tab stops its pending render so the render is not treated as
                    // valid.
                    if (currentRendering != null) {
                        currentRendering.invalidateRender();

                    }
                }
            }
        });

        // Drives the one-at-a-time chart drawing. A valid render dequeues its chart and, while the
        // tab is active with throughput charts, clears and redraws the next chart. An invalid
        // render blocks the chart again and returns it to the head of the queue, so it is redrawn
        // first later.
        final ChartRenderingCompleteHandler renderCompleteHandler = new ChartRenderingCompleteHandler() {
            @Override
            public void onRenderComplete(ChartWrapper chart) {
                if (chart.isValidRender()) {
                    FlowModule.currentRendering = null;
                    currentRendering = null;
                    readyToDraw.remove(chart);
                    if (!readyToDraw.isEmpty()) {
                        boolean isActive = FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo()
                                && ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo()
                                && filter.getChartType() == ChartType.THROUGHPUT;
                        if (isActive) {
                            ChartWrapper next = readyToDraw.get(0);
                            next.clearDrawnCharts();
                            next.redraw();
                        }
                    }
                } else {
                    if (filter.getChartType() == ChartType.THROUGHPUT) {
                        GlassPanelManager.get(chart).block();
                    }
                    if (!readyToDraw.contains(chart)) {
                        readyToDraw.add(0, chart);
                    }
                }
            }
        };

        // Once the main chart finishes, any pending or single-selected key is reselected in the
        // table before the queue moves on, so highlights survive a redraw.
        mainChart.addWrapperCompleteHandler(new WrapperCompleteEvent.Handler() {

            @Override
            public void onWrapperComplete() {
                if (waitToSelectAfterLoad) {
                    waitToSelectAfterLoad = false;
                    findAndSelectRow(keyToSelect);
                }
                if (sdl.getSingleSelectedKey() != null) {
                    findAndSelectRow(sdl.getSingleSelectedKey().toString());
                }

                renderCompleteHandler.onRenderComplete(mainChart);
            }

        });

        // The mini charts only move the draw queue forward.
        miniChartTop.addWrapperCompleteHandler(new WrapperCompleteEvent.Handler() {

            @Override
            public void onWrapperComplete() {
                renderCompleteHandler.onRenderComplete(miniChartTop);
            }
        });

        miniChartBottom.addWrapperCompleteHandler(new WrapperCompleteEvent.Handler() {

            @Override
            public void onWrapperComplete() {
                renderCompleteHandler.onRenderComplete(miniChartBottom);
            }
        });

        // Every filter change reloads data; only grouping and summarizing changes are also
        // forwarded to the React side.
        filter.addValueChangeHandler(new FilterValueChange() {

            @Override
            public void onValueChange(FilterType type) {
                loadData(false);
                if (type == FilterType.GROUPING || type == FilterType.SUMMARING) {
                    ReactGwtCommunicationAdapter.notifyReactPart(ViewParameters.getInstance(), filter);
                }
            }
        });

        filter.addReportRequestHandler(new ReportRequestHandler() {

            @Override
            public void onReportRequest() {
                // Uses the timeframe and settings of the last load held by sdl, so the report
                // matches what is on screen rather than any newer global selection.
                Timeframe tf = sdl.getTimeframe();

                String params = ReportRequestBuilder.getReportRequestParams(showParameters.getUserObject(),
                        tf.getStart().getTime(), tf.getEnd().getTime(), getUserObjectElement(), getTrafficType(), sdl.getSelectors(),
                        sdl.getMainSampleCount(), sdl.getAuxSampleCount(), mainChart.getRenderer(), filter.getChartType(),
                        showParameters.getTabInfo(), table.getSortDirection(), sdl.isOthersWanted(), getSelectedIndex(),
                        isSingleSelected());

                // The parameter string is Base64-encoded into the query of a report URL under the
                // module base URL and opened in a new window.
                Window.open(GWT.getModuleBaseURL() + "report/flow?" + Base64Util.encode(params), "_blank", "");
            }

            @Override
            public void onReportSchedule() {
                // Scheduled reports take the current filter selectors and renderer plus the
                // exporter tag id, which is null unless a tag node is selected.
                ScheduleReportDialog srd = new ScheduleReportDialog(getUserObjectElement(), getTrafficType(),
                        filter.getFieldSelectors(), mainChart.getRenderer(), filter.getChartType(), sdl.isOthersWanted(),
                        getExporterTagId(), isUntaggedNodeSelected());
                srd.show();
            }
        });

        // Clicking a mini chart promotes its content to the main chart, and the two charts left
        // take the remaining contents in the order bytes, packets, flows. Example: main BYTES, top
        // PACKETS, bottom FLOWS; a click on top gives main PACKETS, top BYTES, bottom FLOWS.
        miniChartTop.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (miniChartTop.getContent() == Content.BYTES) {
                    mainChart.setContent(Content.BYTES);
                    miniChartTop.setContent(Content.PACKETS);
                    miniChartBottom.setContent(Content.FLOWS);
                    filter.setContent(Content.BYTES);
                } else if (miniChartTop.getContent() == Content.PACKETS) {
                    mainChart.setContent(Content.PACKETS);
                    miniChartTop.setContent(Content.BYTES);
                    miniChartBottom.setContent(Content.FLOWS);
                    filter.setContent(Content.PACKETS);
                } else {
                    mainChart.setContent(Content.FLOWS);
                    miniChartTop.setContent(Content.BYTES);
                    miniChartBottom.setContent(Content.PACKETS);
                    filter.setContent(Content.FLOWS);
                }
            }
        });

        // Same content mapping as the top mini chart, keyed on the bottom chart's content.
        miniChartBottom.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (miniChartBottom.getContent() == Content.BYTES) {
                    mainChart.setContent(Content.BYTES);
                    miniChartTop.setContent(Content.PACKETS);
                    miniChartBottom.setContent(Content.FLOWS);
                    filter.setContent(Content.BYTES);
                } else if (miniChartBottom.getContent() == Content.PACKETS) {
                    mainChart.setContent(Content.PACKETS);
                    miniChartTop.setContent(Content.BYTES);
                    miniChartBottom.setContent(Content.FLOWS);
                    filter.setContent(Content.PACKETS);
                } else {
                    mainChart.setContent(Content.FLOWS);
                    miniChartTop.setContent(Content.BYTES);
                    miniChartBottom.setContent(Content.PACKETS);
                    filter.setContent(Content.FLOWS);
                }
            }
        });

        table.addTableItemSelectHandler(new TableItemSelectHandler() {

            @Override
            public void onTableItemSelectChange(Comparable<?> key, String extraInfo) {

                if (singleSelectable) {

                    // Clicking the key that is already single-selected, or the "#TO#" key, clears
                    // the single selection; any other key replaces it. Observers are then
                    // refreshed with the current chart type.
                    if (!key.equals(sdl.getSingleSelectedKey()) && !"#TO#".equals(key)) {
                        sdl.setSingleSelectedKey(key);
                    } else {
                        sdl.setSingleSelectedKey(null);
                    }
                    sdl.setChartType(filter.getChartType());
                    sdl.refreshObservers();
                } else {
                    Framework.fireEvent(new TableWrapperSelectEvent(key.toString(), extraInfo));
                }
            }
        });

        // Maps the sorted column id to loader ordering. "primary" is tested before "secondary", so
        // an id containing both gives PRIMARY; any id containing "max" gives MAX, otherwise SUM. A
        // reload happens only when the selector or the operation actually changed.
        table.addSortChangeEventHandler(new SortChangeEvent.Handler() {

            @Override
            public void onSortEvent(SortChangeEvent event) {

                OrderingSel sel = null;
                OrderingOp op = null;

                // accounting only for descending sort
                OrderingDir dir = OrderingDir.DESC;

                String colId = event.getSortCell().getColumnId();

                if (colId.contains("primary")) {
                    sel = OrderingSel.PRIMARY;
                } else if (colId.contains("secondary")) {
                    sel = OrderingSel.SECONDARY;
                } else {
                    sel = OrderingSel.BOTH;
                }

                if (colId.contains("max")) {
                    op = OrderingOp.MAX;
                } else {
                    op = OrderingOp.SUM;
                }

                sdl.setOrderingDir(dir); // @see comment above the declaration of dir

                if (sdl.getOrderingOp() != op || sdl.getOrderingSel() != sel) {
                    sdl.setOrderingOp(op);
                    sdl.setOrderingSel(sel);
                    loadData(false);
                }

            }
        });

        table.setTableRowClickHandler(new TableRowClickHandler() {
            @Override
            public void onClick(Comparable<?> key) {
                // A plain row click only toggles the highlight; unlike the select handler, it does
                // not change what the charts show.
                selectRow(key);
            }
        });

        table.addWrapperCompleteHandler(new WrapperCompleteEvent.Handler() {

            @Override
            public void onWrapperComplete() {
                // The table finishing its render can start the chart queue, so throughput charts
                // are drawn after the table is in place.
                boolean isActive = FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo()
                        && ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo()
                        && filter.getChartType() == ChartType.THROUGHPUT;

                if (isActive && !readyToDraw.isEmpty()) {
                    readyToDraw.get(0).redraw();
                }
                animateTableBars();
            }
        });

        mainChart.addDataClickHandler(new DataSeriesClickEvent.Handler() {
            @Override
            public void onClick(DataSeriesClickEvent event) {
                Comparable<?> seriesKey = event.getPathData().getSeries().getKey();
                // Clicking a line series highlights the table row with the same key.
                selectRow(seriesKey);
            }
        });

        mainChart.addLeftPieClickHander(new PieClickEvent.Handler() {

            @Override
            public void onClick(PieClickEvent event) {
                // A SummaryElement slice selects its own key, any other slice with a user object
                // selects "#OT#", and a slice without one passes null, which clears the highlight.
                String key = null;
                Object uo = event.getDatapoint().getUserObject();
                if (uo != null) {
                    if (uo instanceof SummaryElement) {
                        key = ((SummaryElement) uo).getKey();
                    } else {
                        key = "#OT#";
                    }
                }
                selectRow(key);
            }
        });

        mainChart.addRightPieClickHander(new PieClickEvent.Handler() {

            @Override
            public void onClick(PieClickEvent event) {
                // Same key mapping as the left pie chart.
                String key = null;
                Object uo = event.getDatapoint().getUserObject();
                if (uo != null) {
                    if (uo instanceof SummaryElement) {
                        key = ((SummaryElement) uo).getKey();
                    } else {
                        key = "#OT#";
                    }
                }
                selectRow(key);
            }
        });

        mainChart.addZoomInEventHandler(new ZoomInEvent.Handler() {

            @Override
            public void onZoomIn(ZoomInEvent event) {
                // The chart's own zoom is cancelled; instead the pixel range, read as epoch
                // milliseconds, becomes a timeframe that is pushed onto zoomStack before the
                // framework is told to switch. The load that follows finds it on the stack and
                // keeps the zoom.
                event.cancel();
                Timeframe tf = TimeframeFactory.from(new Date((long) event.getX1()), new Date((long) event.getX2()));
                zoomStack.addLast(tf);
                Framework.fireEvent(new TimeSelectionEvent(tf));
            }
        });

        mainChart.addZoomOutEventHandler(new ZoomOutEvent.Handler() {

            @Override
            public void onZoomOut(ZoomOutEvent event) {
                // Undoes one zoom step on this tab and asks the framework to return to its
                // previous timeframe, which triggers the reload.
                zoomStack.removeLast();
                Framework.getState().goToPreviousTimeframe();
            }
        });

        Framework.addEventHandler(TabRefreshEvent.TYPE, new TabRefreshEvent.Handler() {

            @Override
            public void onTabRefresh(TabRefreshEvent event) {
                // Refresh requests reload only the visible tab.
                if (FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo()
                        && ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo()) {
                    loadData(false);
                }
            }
        });

        table.setTableRowIncludeExcludeHandler(new TableRowIncludeExcludeHandler() {

            @Override
            public void onChange(boolean rowIncluded) {
                // Toggling the "others" row changes the query itself, so it always reloads.
                sdl.setOthersWanted(rowIncluded);
                loadData(false);
            }
        });
    }

    /**
     * Deferred so the bars animate after the table has rendered its rows.
     */
    private void animateTableBars() {
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
                table.animateBars();
            }
        });

    }

    /**
     * The mini charts get their own copies of the renderer while the main chart keeps the original
     * instance.
     */
    public void setChartRendrer(XYRenderer renderer) {
        mainChart.setRenderer(renderer);
        miniChartTop.setRenderer(renderer.instanceCopy());
        miniChartBottom.setRenderer(renderer.instanceCopy());
    }

    public ShowParameters getShowParameters() {
        return showParameters;
    }

    /**
     * Public entry point; unlike internal reloads, it first pulls the user object and timeframe
     * from ViewParameters into showParameters and the filter.
     */
    public void load() {
        loadData(true);
    }

    /**
     * Shared reload path. It cancels the refresh timer (onDataLoad schedules a new one), prepares
     * sdl, blocks the whole layout and defers the actual load. The catch only covers errors raised
     * while scheduling; errors inside the deferred command happen later, outside this try.
     */
    private void loadData(boolean adjustNeeded) {

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (adjustNeeded) {
            CommonDisplayItem cdi = ViewParameters.getInstance().getUserObject();
            showParameters.setUserObject(cdi);
            showParameters.setTimeframe(ViewParameters.getInstance().getTimeframe());
            filter.adjustFilter(cdi);
        }

        prepareToLoad();

        GlassPanelManager.get(layout).block();
        try {
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

                @Override
                public void execute() {
                    // Sample counts are computed inside the deferred command so they use the
                    // layout width after pending layout work. The main chart gets 75 % of the
                    // width and the auxiliary charts 25 %.
                    sdl.setMainSampleCount(getSampleCount(.75));
                    sdl.setAuxSampleCount(getSampleCount(.25));
                    sdl.load();
                }
            });

        } catch (Exception e) {
            GlassPanelManager.get(layout).unblock();
            Framework.fireEvent(new MessageEvent(e));
        }
    }

    /**
     * Turns a share of the layout width into a sample count snapped to DIVISORS. Example for width
     * 1000: factor .75 gives floor((750 - 80) / 8) = 83, the first divisor >= 83 is 100 and the
     * one before is 50, 83 - 50 = 33 is not < 17, so 100; factor .25 gives floor(170 / 8) = 21,
     * between 20 and 25, 1 < 4, so 20.
     */
    private int getSampleCount(double factor) {
        int count = new Double(Math.floor((layout.getOffsetWidth() * factor - 80) / CHART_SAMPLE_WIDTH_PX)).intValue();
        if (count > 0) {
            for (int i = 0; i < DIVISORS.length; i++) {
                if (DIVISORS[i] >= count) {
                    // Strict comparison, so a count exactly between two divisors goes to the
                    // larger one.
                    if (i > 0 && count - DIVISORS[i - 1] < DIVISORS[i] - count) {
                        return DIVISORS[i - 1];
                    }
                    return DIVISORS[i];
                }
            }
        }
        // Zero or negative counts (such as width 0, giving -10) and counts above 1000 are returned
        // as computed.
        return count;
    }

    private void prepareToLoad() {
        // Charts queued from an earlier load are dropped; onDataLoad queues all three again.
        readyToDraw.clear();

        CommonDisplayItem cdi = showParameters.getUserObject();
        sdl.setIdentifier(cdi);
        // The timeframe comes from ViewParameters, while the identifier comes from showParameters.
        sdl.setTimeframe(ViewParameters.getInstance().getTimeframe());
        sdl.setChartType(filter.getChartType());
        sdl.setElement(getUserObjectElement());
        sdl.setType(getTrafficType());

        FieldSelectors selectors = filter.getFieldSelectors();
        sdl.setSelectors(selectors);

        // The mini charts always show the two contents the main chart does not, bytes before
        // packets before flows.
        Content mainContent = filter.getContent();
        mainChart.setContent(mainContent);

        if (mainContent == Content.BYTES) {
            miniChartTop.setContent(Content.PACKETS);
            miniChartBottom.setContent(Content.FLOWS);
        } else if (mainContent == Content.PACKETS) {
            miniChartTop.setContent(Content.BYTES);
            miniChartBottom.setContent(Content.FLOWS);
        } else {
            miniChartTop.setContent(Content.BYTES);
            miniChartBottom.setContent(Content.PACKETS);
        }

        selectRow(null); // clears selectedKey and resets table and chart selection
    }

    private void showAppropriateWrappers() {
        // tell the table which chart type is shown
        table.setChartType(filter.getChartType());

        SmartDataLoad sdlToUse = sdl;
        // if a single series is selected, the charts use an sdl derived for that key
        if (sdl.getSingleSelectedKey() != null) {
            sdlToUse = new SmartDataLoad(sdl, sdl.getSingleSelectedKey());
        }

        // All three charts get the same loader, which is either the full one or the one built for
        // the single selected key.
        mainChart.showChart(sdlToUse, filter.getChartType());
        miniChartTop.showChart(sdlToUse, filter.getChartType());
        miniChartBottom.showChart(sdlToUse, filter.getChartType());
    }

    /**
     * VOLUME charts need no queued drawing, so their glass panels are simply lifted. THROUGHPUT
     * charts redraw all three when the main chart asks for it, otherwise only the queued ones.
     * Other chart types draw nothing here. A pending selection is applied last.
     */
    private void drawAppropriateWrappers() {
        if (filter.getChartType() == ChartType.VOLUME) {
            for (ChartWrapper chart : readyToDraw) {
                GlassPanelManager.get(chart).unblock();
            }
        } else if (filter.getChartType() == ChartType.THROUGHPUT) {
            if (mainChart.needRedraw()) {
                redrawAllCharts();
            } else if (!readyToDraw.isEmpty()) {
                redrawQueuedCharts();
            }
        }

        if (waitToSelectAfterLoad) {
            waitToSelectAfterLoad = false;
            findAndSelectRow(keyToSelect);
        }
    }

    /**
     * Resets the queue to main, top, bottom with all three blocked. scheduleFinally starts only
     * the head after the current event code; the others follow through the render-complete
     * handler.
     */
    private void redrawAllCharts() {
        readyToDraw.clear();
        GlassPanelManager.get(mainChart).block();
        GlassPanelManager.get(miniChartTop).block();
        GlassPanelManager.get(miniChartBottom).block();
        readyToDraw.add(mainChart);
        readyToDraw.add(miniChartTop);
        readyToDraw.add(miniChartBottom);

        Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                readyToDraw.get(0).redraw();
            }

        });
    }

    /**
     * Called only with a non-empty queue; each queued chart is cleared and blocked, and again only
     * the head is started.
     */
    private void redrawQueuedCharts() {
        for (ChartWrapper chart : readyToDraw) {
            chart.clearDrawnCharts();
            GlassPanelManager.get(chart).block();
        }

        Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                readyToDraw.get(0).redraw();
            }
        });
    }

    /**
     * Picks the element the query is about from the selected tree node type. An exporter node
     * inside the INTERFACE tab becomes INTERFACE. For other nodes, a display text equal to the
     * localized all-patterns menu label means PATTERN_SUBNET; otherwise the element follows the
     * tab, with EXPORTER as the default.
     */
    private Element getUserObjectElement() {
        CommonDisplayItem cdi = showParameters.getUserObject();

        if (cdi instanceof ExporterNode) {
            if (showParameters.getTabInfo() == TabInfo.INTERFACE) {
                return Element.INTERFACE;
            } else {
                return Element.EXPORTER;
            }
        } else if (cdi instanceof InterfaceNode) {
            return Element.INTERFACE;
        } else if (cdi instanceof PatternNode || cdi instanceof SubnetNode || cdi instanceof SubnetSetNode) {
            return Element.PATTERN_SUBNET;
        } else if (cdi instanceof UserNameNode) {
            return Element.USER;
        } else {
            if (FlowMessages.instance.menuPanelAllPatterns().equals(cdi.getDisplayText())) {
                return Element.PATTERN_SUBNET;
            } else {
                if (showParameters.getTabInfo() == TabInfo.INTERFACE) {
                    return Element.INTERFACE;
                } else if (showParameters.getTabInfo() == TabInfo.USER) {
                    return Element.USER;
                } else {
                    return Element.EXPORTER;
                }
            }
        }
    }

    /**
     * Only tag nodes carry an id for scheduling; every other selection yields null.
     */
    private Long getExporterTagId() {
        CommonDisplayItem cdi = showParameters.getUserObject();
        if (cdi instanceof TagNode) {
            return ((TagNode) cdi).getIdTag();
        } else {
            return null;
        }
    }

    private Type getTrafficType() {
        // Exporter, interface, subnet and user tabs and any unlisted tab query total traffic; each
        // other listed tab maps to its own type.
        switch (showParameters.getTabInfo()) {
            case EXPORTER:
            case INTERFACE:
            case SUBNET:
            case USER:
                return Type.TOTAL;
            case HOST:
                return Type.HOST;
            case CONVERSATION:
                return Type.CONVERSATION;
            case SERVICE:
                return Type.SERVICE;
            case PROTOCOL:
                return Type.PROTOCOL;
            case QOS:
                return Type.QOS;
            case AS:
                return Type.AS;
            default:
                return Type.TOTAL;
        }
    }

    @Override
    public void onResize() {
        // Debounced: every resize cancels the previous 100 ms timer, so a burst of resize events
        // runs resizeWrappers once after it stops.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                if (resizeTimer != null) {
                    resizeTimer.cancel();
                    resizeTimer = null;
                }

                resizeTimer = new Timer() {
                    @Override
                    public void run() {
                        resizeWrappers();
                    }
                };

                resizeTimer.schedule(100);
            }
        });
    }

    @Override
    public void activate() {
        // Showing the tab again drops any single-series narrowing, so all series are visible.
        if (sdl.getSingleSelectedKey() != null) {
            sdl.setSingleSelectedKey(null);
            sdl.refreshObservers();
        }
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                resizeWrappers();
            }
        });
    }

    @Override
    public void onDataLoad(SmartDataLoad sdl) {
        // The queue is appended, not reset, because prepareToLoad already cleared it before this
        // load.
        readyToDraw.add(mainChart);
        readyToDraw.add(miniChartTop);
        readyToDraw.add(miniChartBottom);

        checkForZoomReset(sdl.getTimeframe());

        // The layout blocked by loadData is released; the table and the three charts stay blocked
        // until they finish rendering from the new data.
        GlassPanelManager.get(layout).unblock();
        GlassPanelManager.get(table).block();

        showAppropriateWrappers();

        GlassPanelManager.get(mainChart).block();
        GlassPanelManager.get(miniChartTop).block();
        GlassPanelManager.get(miniChartBottom).block();

        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                // Deferred so the next periodic reload is scheduled after this load's synchronous
                // work.
                setupTimer();
            }
        });
    }

    @Override
    public void onLoadComplete(SmartDataLoad sdl) {
    }

    @Override
    public void onLoadFailure(SmartDataLoad sdl) {
        // On failure only the layout block from loadData is lifted.
        GlassPanelManager.get(layout).unblock();
    }

    private void setupTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Single-shot timer, not repeating: its reload leads to onDataLoad, which calls setupTimer
        // again, so reloads chain every five minutes while the tab stays active.
        refreshTimer = new Timer() {

            @Override
            public void run() {
                boolean isActive = FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo()
                        && ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo();
                if (isActive) {
                    loadData(false);
                }
            }
        };

        Timeframe tf = Framework.getState().getTimeframe();
        // Fixed past timeframes never auto-refresh; only a window ending at the current time does.
        if (tf.getTimewindow().isEndCurrentTime()) {
            refreshTimer.schedule(REFRESH_PERIOD);
        }
    }

    /**
     * Zero width or height (a hidden tab) is ignored, and so is an unchanged size. Font size
     * switches to 11 once 75 % of the width exceeds 580 px: width 774 gives 580.5 and 11, while
     * width 773 gives 579.75 and 8.
     */
    private void resizeWrappers() {
        int newWidth = layout.getOffsetWidth();
        int newHeight = layout.getOffsetHeight();

        if (newWidth > 0 && newHeight > 0) {
            if (newWidth != tabWidth || newHeight != tabHeight) {
                tabWidth = newWidth;
                tabHeight = newHeight;

                filter.onResize();
                int fontSize = 8;
                if ((double) tabWidth * 0.75 > 580) {
                    fontSize = 11;
                }
                mainChart.setFontSize(fontSize);
                miniChartTop.setFontSize(fontSize);
                miniChartBottom.setFontSize(fontSize);

                mainChart.onResize();
                miniChartTop.onResize();
                miniChartBottom.onResize();
                gajinaSlicica.onResize();
                table.onResize();
            }
        }
    }

    /**
     * Keeps the chart zoom only while the loaded timeframe is one pushed by a zoom-in. Loading any
     * other timeframe empties the stack and resets the zoom, so a later zoom-out starts from a
     * fresh stack.
     */
    private void checkForZoomReset(Timeframe tf) {
        for (Timeframe stackTf : zoomStack) {
            if (stackTf.equals(tf)) {
                return;
            }
        }
        zoomStack.clear();
        mainChart.resetChartZoom();
    }

    // public methods (same behavior no which tab view we are)

    public void setContent(Content content) {
        filter.setContent(content);
    }

    /**
     * Toggles the highlight by reference comparison: passing the same object as the current key
     * clears it, while an equal but distinct object sets it again. Null always ends with no
     * highlight. Errors from chart marking are swallowed so the table selection still applies.
     */
    public void selectRow(Comparable<?> key) {
        if (key != selectedKey) {
            selectedKey = key;
        } else {
            selectedKey = null;
        }

        table.selectTableRow(selectedKey);
        try {
            mainChart.markSeries(selectedKey);
            mainChart.markPiece(selectedKey, true);
            mainChart.markPiece(selectedKey, false);
        } catch (Exception e) {
            // failures while marking the chart are ignored
        }
    }

    public void tryAgainAfterLoad(String key) {
        // Stores the key for the next drawAppropriateWrappers or main-chart completion instead of
        // selecting now.
        this.keyToSelect = key;
        this.waitToSelectAfterLoad = true;
    }

    /**
     * Selects only when sdl holds a summary for the current global selection; otherwise the key is
     * stored as pending. A key already selected in the table is left alone. "#TO#" with a one-row
     * summary selects that row; otherwise the first matching summary element is selected, and no
     * match leaves the selection unchanged.
     */
    public void findAndSelectRow(String key) {
        if (sdl.getSummary() != null
                && sdl.isLoaded(ViewParameters.getInstance().getUserObject(), ViewParameters.getInstance().getTimeframe(),
                filter.getContent(), getTrafficType())) {
            if (key != null && !table.isSelected(key)) {
                // if we want to select "#TO#" and sdl.summary.size is 1 show single
                if ("#TO#".equals(key) && sdl.getSummary().size() == 1) {
                    selectRow(sdl.getSummary().get(0).getKey());
                    // normal cases
                } else {
                    for (SummaryElement summaryElement : sdl.getSummary()) {
                        if (shouldSelectRow(key, summaryElement)) {
                            selectRow(summaryElement.getKey());
                            return;
                        }
                    }
                }
            }
        } else {
            waitToSelectAfterLoad = true;
            this.keyToSelect = key;
        }
    }

    private boolean shouldSelectRow(String key, SummaryElement summaryElement) {
        // User-element conversation keys are compared after rebuilding them with the element's
        // description as the foreign IP.
        if (sdl.getElement() == Element.USER && sdl.getType() == Type.CONVERSATION) {
            String foreignIp = summaryElement.getDescription();

            String convKey = createConversationKeyForForeignIpAndKey(foreignIp, summaryElement.getKey());
            return convKey.equals(key);
        }

        return summaryElement.getKey().equals(key);
    }

    // replaces the part before the first colon with the foreign IP, then strips whitespace and square brackets
    private String createConversationKeyForForeignIpAndKey(String foreignIp, String key) {
        return key.replaceAll("(?:.*?)(:(?:.*))", foreignIp + "$1").replaceAll("\\s+", "").replaceAll("[\\[\\]]", "");
    }

    public void selectFilterContentType(Content content, boolean needRefresh) {
        // Setting a content equal to the current one is skipped, so it triggers nothing.
        if (!filter.getContent().equals(content)) {
            filter.setContent(content, needRefresh);
        }
    }

    public void selectGroupByButton(FilterWrapper.GroupByType type) {
        filter.selectGroupByButton(type);
    }

    public void setSingleSelectable(boolean singleSelectable) {
        this.singleSelectable = singleSelectable;
    }

    private boolean isUntaggedNodeSelected() {
        return showParameters.getUserObject() instanceof UntaggedNode;
    }

    /**
     * this method is used for programatically setting chart type.
     *
     * @param chartType
     * @param fireEvent
     */
    public void selectChartType(ChartType chartType, boolean fireEvent) {
        // On the visible tab the filter is changed directly; otherwise the type is only stored in
        // ViewParameters, firing an event if asked.
        boolean isActive = FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo()
                && ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo();
        if (isActive) {
            filter.setChartType(chartType, true);
        } else {
            ViewParameters.getInstance().setChartType(chartType, fireEvent);
        }
    }

    private int getSelectedIndex() {
        // When a single-selected key is loaded but not selected in the table, its table index is
        // reported. In every other case the table's own selected index is used.
        if (isSingleSelected()) {
            String key = sdl.getSingleSelectedKey().toString();

            if (sdl.getSummary() != null
                    && sdl.isLoaded(ViewParameters.getInstance().getUserObject(), ViewParameters.getInstance().getTimeframe(),
                    filter.getContent(), getTrafficType())) {

                if (key != null && !table.isSelected(key)) {
                    return table.getIndexForKey(key);
                }
            }
        }
        return table.getSelectedIndex();
    }

    private boolean isSingleSelected() {
        return sdl.getSingleSelectedKey() != null;
    }
}
