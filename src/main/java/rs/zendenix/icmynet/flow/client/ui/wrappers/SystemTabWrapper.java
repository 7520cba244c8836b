/*
 * A GWT tab widget that stacks one or more system charts and tables in a dock layout, loads their
 * data through a SystemDataLoader and keeps them in step. The public constructors chain to the
 * private one, which registers a framework handler for view-parameter changes. They then assign
 * the chart and table lists, register the tab, every chart and every table as loader observers,
 * bind click and zoom handlers, and place the widgets; binding and layout need the lists set
 * first. Chart-series and table-row clicks toggle one shared selectedKey that is pushed to every
 * chart and table. Zoom-ins push timeframes onto zoomStack, which is cleared when loaded data
 * matches none of them, and resizes are deferred and debounced.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfoPresenter;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SystemDataLoader;
import rs.zendenix.icmynet.flow.client.ui.event.IDataLoader;
import rs.zendenix.icmynet.flow.client.ui.event.SimpleObserver;
import rs.zendenix.icmynet.flow.client.ui.event.TableRowClickHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersType;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.state.TimeSelectionEvent;
import rs.zendenix.icmynet.view.framework.client.state.timeframe.TimeframeFactory;

public class SystemTabWrapper extends Composite implements RequiresResize, ProvidesResize, RequiresActivate, SimpleObserver {
    /**
     * Target horizontal pixels per sample; getSampleCount divides the usable chart width by it.
     */
    private static final double CHART_SAMPLE_WIDTH_PX = 8;
    /**
     * Candidate sample counts, in ascending order; getSampleCount snaps its computed count to the
     * nearest entry, and its search relies on that order.
     */
    private static final int[] DIVISORS = new int[]{1, 2, 4, 5, 8, 10, 20, 25, 40, 50, 100, 125, 200, 250, 500, 1000};
    private static SystemTabWrapperUiBinder uiBinder = GWT.create(SystemTabWrapperUiBinder.class);
    @UiField
    DockLayoutPanel layout;
    private SystemDataLoader sdl;
    protected List<SystemChartWrapper> chartList;
    protected List<SystemTableWrapper> tableList;
    private ShowParameters showParameters;
    /**
     * Selection shared by all chart and table click handlers; null means nothing is selected.
     */
    protected Comparable<?> selectedKey;
    /**
     * Timeframes produced by chart zoom-ins, newest last; zoom-out removes the last one, and
     * checkForZoomReset clears the stack when a load matches none of them.
     */
    protected LinkedList<Timeframe> zoomStack = new LinkedList<Timeframe>();
    /**
     * Last non-zero layout size seen by resizeWrappers, kept so that repeated calls with an
     * unchanged size do nothing.
     */
    private int tabWidth = 0;
    private int tabHeight = 0;
    /**
     * Pending debounce timer from the latest onResize, or null when none has been created.
     */
    private Timer resizeTimer = null;

    /**
     * Does only the shared setup; chartList and tableList stay null until a public constructor
     * assigns them, so nothing here may touch them.
     */
    private SystemTabWrapper(final ShowParameters showParameters, SystemDataLoader sdl) {
        this.showParameters = showParameters;
        this.sdl = sdl;
        this.initWidget(uiBinder.createAndBindUi(this));

        Framework.addEventHandler(ViewParametersChangeEvent.TYPE, new ViewParametersChangeHandler() {
            public void onChange(ViewParametersChangeEvent event) {
                // Identity comparison: the tab counts as active only when the global view and tab
                // info are the same objects held by this tab's ShowParameters.
                boolean isActive = ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo() &&
                        ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo();
                // Sampling changes prepare the charts of every tab, visible or not, but redraw
                // only the active one. Every other change type is ignored unless this tab is
                // active.
                if (event.getType() == ViewParametersType.SAMPLED) {
                    prepareCharts();
                    if (isActive) redrawCharts();
                } else if (isActive) {
                    Timeframe tf = ViewParameters.getInstance().getTimeframe();
                    showParameters.setTimeframe(tf);
                    // Data missing for the new timeframe triggers a full load; otherwise the
                    // cached data is redrawn only if some chart reports it needs it, and nothing
                    // is done when none does.
                    if (!sdl.isLoaded(tf)) {
                        // scheduleFinally runs the load after the current event handling finishes,
                        // before control returns to the browser.
                        Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
                            public void execute() {
                                load();
                            }
                        });
                    } else if (isChartsNeedRedraw()) {
                        Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
                            public void execute() {
                                redrawCharts();
                                redrawTables();
                                animateTableBars();
                            }
                        });
                    }
                }
            }
        });
    }

    public SystemTabWrapper(final ShowParameters showParameters, SystemDataLoader sdl,
                            final SystemContent content) {
        // Single chart and single table built from the same content, drawn with a default
        // stacked-area renderer.
        this(showParameters, sdl, content, new StackAreaRenderer(false, true));
    }

    public SystemTabWrapper(final ShowParameters showParameters, SystemDataLoader sdl,
                            final SystemContent content, XYRenderer renderer) {
        this(showParameters, sdl);
        this.chartList = new ArrayList<SystemChartWrapper>();
        this.chartList.add(new SystemChartWrapper(content, renderer));
        this.tableList = new ArrayList<SystemTableWrapper>();
        // The single table is labelled with the presenter's name for this tab's TabInfo.
        String tab = TabInfoPresenter.getName(showParameters.getTabInfo());
        this.tableList.add(new SystemTableWrapper(tab, content));

        // Order matters: observers and handlers need the lists assigned above, and addToLayout
        // reads their sizes.
        addObservers();
        bindCharts();
        bindTables();
        addToLayout();
    }

    public SystemTabWrapper(final ShowParameters showParameters, SystemDataLoader sdl,
                            List<SystemChartWrapper> chartList, List<SystemTableWrapper> tableList) {
        this(showParameters, sdl);
        this.chartList = chartList;
        this.tableList = tableList;

        addObservers();
        bindCharts();
        bindTables();
        addToLayout();
    }

    private void addObservers() {
        this.sdl.addObserver(this);
        for (SystemChartWrapper chart : this.chartList) {
            this.sdl.addObserver(chart);
        }
        //add table wrappers as observers
        for (SystemTableWrapper table : this.tableList) {
            this.sdl.addObserver(table);
        }
    }

    private void addToLayout() {
        // A spacer of 2 layout units sits at the top; the widgets share the remaining 98.
        this.layout.addNorth(new SimplePanel(), 2);
        // The division is integer before widening, so 2 charts plus 3 tables give 98 / 5 = 19, not
        // 19.6. The last widget, added with add(), fills whatever space is left.
        double partHeight = 98 / (this.chartList.size() + this.tableList.size());
        //if more than one chart and more than one table
        if (this.chartList.size() > 1 && this.tableList.size() > 1) {
            //add as many pairs as possible
            int i = 0;
            // Example with 3 charts and 2 tables: this loop adds chart0 and table0, the
            // more-charts branch adds chart1 and table1, and chart2 fills the centre. With 2
            // charts and 3 tables it adds chart0 and table0, then chart1, table1, and table2 in
            // the centre.
            for (; i < Math.min(this.tableList.size() - 1, this.chartList.size() - 1); i++) {
                this.layout.addNorth(this.chartList.get(i), partHeight);
                this.layout.addNorth(this.tableList.get(i), partHeight);
            }
            //if the lists are of equal size, add last pair as pair, else add last as single
            if (this.chartList.size() == this.tableList.size()) {
                this.layout.addNorth(this.chartList.get(this.chartList.size() - 1), partHeight);
                this.layout.add(this.tableList.get(this.tableList.size() - 1));
            } else if (this.tableList.size() > this.chartList.size()) {
                //there are more tables; the last chart goes above them
                this.layout.addNorth(this.chartList.get(i), partHeight);
                for (; i < this.tableList.size() - 1; i++) {
                    this.layout.addNorth(this.tableList.get(i), partHeight);
                }
                this.layout.add(this.tableList.get(this.tableList.size() - 1));
            } else {
                //there are more charts; the last table is paired with the next chart
                this.layout.addNorth(this.chartList.get(i), partHeight);
                this.layout.addNorth(this.tableList.get(i++), partHeight);
                for (; i < this.chartList.size() - 1; i++) {
                    this.layout.addNorth(this.chartList.get(i), partHeight);
                }
                this.layout.add(this.chartList.get(this.chartList.size() - 1));
            }
        } else {
            //not more than one chart and table  - add charts and tables, one of them will have 1 element
            for (SystemChartWrapper chart : this.chartList) {
                // Reached when at most one chart or at most one table exists. Example: 1 chart and
                // 3 tables gives chart, table0, table1 north and table2 in the centre. At least
                // one table is required, since get(size - 1) is called on the table list.
                this.layout.addNorth(chart, partHeight);
            }
            for (int i = 0; i < this.tableList.size() - 1; i++) {
                this.layout.addNorth(this.tableList.get(i), partHeight);
            }
            this.layout.add(this.tableList.get(this.tableList.size() - 1));
        }
    }

    private void bindCharts() {

        for (SystemChartWrapper chart : this.chartList) {
            bindChart(chart);
            // With several stacked charts each is shorter, so every chart is asked for fewer axis
            // ticks.
            if (this.chartList.size() > 1) chart.reduceNumberOfTicks(2);
        }

    }

    private void bindChart(final SystemChartWrapper chart) {
        // config
        chart.setZoomType(XYChart.ZoomType.X_AXIS);
        // event binding
        chart.addDataClickHandler(new DataSeriesClickEvent.Handler() {

            public void onClick(DataSeriesClickEvent event) {
                Comparable<?> key = event.getPathData().getSeries().getKey();
                // Keys are compared by reference; clicking the selected series again clears the
                // selection, and the result goes to both tables and charts so all views agree.
                if (key != selectedKey) selectedKey = key;
                else selectedKey = null;

                selectTableRow(selectedKey);
                markChartSeries(selectedKey);
            }
        });
        chart.addZoomInEventHandler(new ZoomInEvent.Handler() {

            public void onZoomIn(ZoomInEvent event) {
                // The chart's own zoom is cancelled and published instead as a framework time
                // selection. The timeframe is pushed first so checkForZoomReset recognises the
                // resulting load as a zoom and keeps the stack.
                event.cancel();
                Timeframe tf = TimeframeFactory.from(new Date((long) event.getX1()), new Date((long) event.getX2()));
                zoomStack.addLast(tf);
                Framework.fireEvent(new TimeSelectionEvent(tf));
            }

        });
        chart.addZoomOutEventHandler(new ZoomOutEvent.Handler() {

            public void onZoomOut(ZoomOutEvent event) {
                // Drops the newest zoom and asks the framework state to restore the previous
                // timeframe rather than zooming the chart directly.
                zoomStack.removeLast();
                Framework.getState().goToPreviousTimeframe();
            }
        });
    }

    private void bindTables() {
        for (SystemTableWrapper table : this.tableList) {
            bindTable(table);
        }
    }

    private void bindTable(final SystemTableWrapper table) {
        table.setTableRowClickHandler(new TableRowClickHandler() {

            public void onClick(Comparable<?> key) {
                // Same toggle rule as chart clicks, so selecting from a table or a chart has the
                // same effect.
                if (key != selectedKey) selectedKey = key;
                else selectedKey = null;

                selectTableRow(selectedKey);
                markChartSeries(selectedKey);
            }
        });
    }

    public void onDataLoad(IDataLoader idl, Integer chartType) {
        // A load whose timeframe is not in zoomStack is treated as a new range, so zoom history
        // and chart zoom are reset. The whole-tab overlay from load() is then lifted and each
        // chart and table is covered separately.
        checkForZoomReset(idl.getTimeframe());

        GlassPanelManager.get(this.layout).unblock();
        for (SystemChartWrapper chart : this.chartList) GlassPanelManager.get(chart).block();
        for (SystemTableWrapper table : this.tableList) GlassPanelManager.get(table).block();
    }

    public void onLoadComplete(IDataLoader idl) {

    }

    public void onLoadFailure(IDataLoader idl) {
        // On failure only the whole-tab overlay from load() is removed.
        GlassPanelManager.get(this.layout).unblock();
    }

    public void activate() {
        // Deferred so that the layout has its real size after being shown; resizeWrappers ignores
        // a zero size.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
                resizeWrappers();
            }
        });
    }

    public void onResize() {
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
                // Each call cancels the pending timer, so a burst of resize events produces a
                // single resizeWrappers run 100 ms after the last one.
                if (resizeTimer != null) {
                    resizeTimer.cancel();
                    resizeTimer = null;
                }

                resizeTimer = new Timer() {
                    public void run() {
                        resizeWrappers();
                    }
                };
                resizeTimer.schedule(100);
            }
        });
    }

    public void load() {
        // A new load clears the selection and blocks the whole tab until onDataLoad or
        // onLoadFailure unblocks it.
        selectedKey = null;
        GlassPanelManager.get(layout).block();
        try {
            Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
                public void execute() {
                    // The sample count is computed when the command runs, from the layout width at
                    // that moment, for one column.
                    sdl.load(ViewParameters.getInstance().getTimeframe().getStart(),
                            ViewParameters.getInstance().getTimeframe().getEnd(), getSampleCount(1));
                }
            });
        } catch (IllegalArgumentException e) {
            GlassPanelManager.get(this.layout).unblock();
            Framework.fireEvent(new MessageEvent(e));
        } catch (Exception e) {
            GlassPanelManager.get(this.layout).unblock();
            Framework.fireEvent(new MessageEvent(e));
        }
    }

    private void resizeWrappers() {
        int newWidth = this.layout.getOffsetWidth();
        int newHeight = this.layout.getOffsetHeight();

        // A zero size means the tab is not laid out, and an unchanged size needs no work; only a
        // real change resizes charts and tables.
        if (newWidth > 0 && newHeight > 0 && (newWidth != tabWidth || newHeight != tabHeight)) {
            tabWidth = newWidth;
            tabHeight = newHeight;
            onResizeCharts();
            onResizeTables();
        }
    }

    private void checkForZoomReset(Timeframe tf) {
        Iterator<Timeframe> iterator = zoomStack.iterator();
        while (iterator.hasNext()) {
            Timeframe stackTf = iterator.next();
            // Matching uses Timeframe.equals, so any zoom level still on the stack keeps the
            // history intact.
            if (stackTf.equals(tf)) return;
        }

        zoomStack.clear();
        resetCharts();
    }

    /**
     * True as soon as any chart needs a redraw; false for an empty list.
     */
    public boolean isChartsNeedRedraw() {
        for (SystemChartWrapper chart : this.chartList) {
            if (chart.needRedraw()) return true;
        }
        return false;
    }

    public void redrawCharts() {
        for (final SystemChartWrapper chart : this.chartList) {
            // Each chart redraw is its own deferred command, so the browser can handle events
            // between charts.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                public void execute() {
                    chart.redraw();
                }
            });
        }
    }

    public void animateTableBars() {
        for (final SystemTableWrapper table : this.tableList) {
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                public void execute() {
                    table.animateBars();
                }
            });
        }
    }

    public void redrawTables() {
        for (final SystemTableWrapper table : this.tableList) {
            // Unlike chart redraw and bar animation, table refresh runs immediately in the
            // caller's turn.
            table.refreshTable();
        }
    }

    private void prepareCharts() {
        for (SystemChartWrapper chart : this.chartList) {
            // Applies the global sampling flag and blocks the chart until new data arrives through
            // onDataLoad.
            chart.setSampled(ViewParameters.getInstance().isSampled());
            GlassPanelManager.get(chart).block();
        }
    }

    private void markChartSeries(Comparable<?> selectedKey) {
        for (SystemChartWrapper chart : this.chartList) {
            chart.markSeries(selectedKey);
        }
    }

    private void selectTableRow(Comparable<?> selectedKey) {
        for (SystemTableWrapper table : this.tableList) {
            table.selectTableRow(selectedKey);
        }
    }

    private void onResizeCharts() {
        for (SystemChartWrapper chart : this.chartList) {
            chart.onResize();
        }
    }

    private void onResizeTables() {
        for (SystemTableWrapper table : this.tableList) {
            table.onResize();
        }
    }

    private void resetCharts() {
        for (SystemChartWrapper chart : this.chartList) {
            chart.resetChartZoom();
        }
    }

    public ShowParameters getShowParameters() {
        return showParameters;
    }

    /**
     * Example: layout width 1000 with cols 1 gives 920 / 8 = 115; the first divisor at least 115
     * is 125, and 115 - 100 = 15 is not less than 125 - 115 = 10, so 125 is returned. Width 500
     * gives 52, which returns 50. On a tie the larger divisor wins.
     */
    private int getSampleCount(double cols) {
        // 80 px of the width are reserved for the y-axis.
        Double totalWidth = new Double(this.layout.getOffsetWidth() * cols - 80 /* y-axis width */);
        int divsCount = new Double(Math.floor(totalWidth / CHART_SAMPLE_WIDTH_PX)).intValue();


        // try to fit best existing count of samples for optimal data load
        if (divsCount > 0) {
            for (int i = 0; i < DIVISORS.length; i++) {
                if (DIVISORS[i] >= divsCount) {
                    return (i > 0 && divsCount - DIVISORS[i - 1] < DIVISORS[i] - divsCount) ? DIVISORS[i - 1] : DIVISORS[i];
                }
            }
        }

        // Reached when no divisor is large enough (a count above 1000) or the count is not
        // positive. A zero-width layout gives (0 - 80) / 8 = -10, returned unchanged.
        return divsCount;
    }

    /**
     * GWT generates this binder; createAndBindUi in the private constructor uses it to fill the
     * layout field from the UI template.
     */
    interface SystemTabWrapperUiBinder extends UiBinder<Widget, SystemTabWrapper> {
    }
}
