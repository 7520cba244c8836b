/*
 * A compact chart tile that loads throughput data for one tree item and draws it. The constructor
 * connects a SmartDataLoad to a ChartWrapper and to this object as observers. Callers set the user
 * object and then call load(), which derives the element, traffic type and selectors from that
 * item and the tab. onDataLoad either hands the chart to a synchronizing handler or redraws it
 * directly. onResize recomputes the sample count from the container width, snapping it to a fixed
 * list of divisors.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfoPresenter;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SmartDataLoad;
import rs.zendenix.icmynet.flow.client.ui.event.ChartRenderingCompleteHandler;
import rs.zendenix.icmynet.flow.client.ui.event.DataLoadObserver;
import rs.zendenix.icmynet.flow.client.ui.event.OverviewSelectEvent;
import rs.zendenix.icmynet.flow.client.ui.event.SynchronizeOverviewLoadHandler;
import rs.zendenix.icmynet.flow.client.ui.event.WrapperCompleteEvent;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.ui.util.ContentPresenter;

/**
 * Smaller tab wrapper showing a single chart without messaging, tree, etc.
 * Used by overview.
 */
public class MiniTabWrapper extends Composite implements RequiresResize, DataLoadObserver {

    private static MiniTabWrapperUiBinder uiBinder = GWT.create(MiniTabWrapperUiBinder.class);

    /**
     * Allowed sample counts. getSampleCount snaps its width-based estimate to the nearest of
     * these, and a tie goes to the larger value.
     */
    private static final int[] DIVISORS = { 1, 2, 4, 5, 8, 10, 20, 25, 40, 50, 100, 125, 200, 250, 500, 1000 };
    // estimation value for one data sample displayed in graph
    // this value doesn't have to be exact, it is used as rough estimation
    private static final double CHART_SAMPLE_WIDTH_PX = 8;

    /**
     * Because this is provided, the instance must be assigned in the constructor before
     * createAndBindUi runs, or the template would bind a null chart.
     */
    @UiField(provided = true)
    ChartWrapper chart;

    @UiField
    FlowPanel container;

    private SmartDataLoad sdl;

    private TabInfo tabInfo;
    private FilterWrapper filter;

    /**
     * When set, this handler takes over drawing on each data load in place of a plain chart
     * redraw.
     */
    private SynchronizeOverviewLoadHandler syncHanlder;

    private CommonDisplayItem userObject; // parameter from tree

    public MiniTabWrapper(final ViewInfo viewInfo, final TabInfo tabInfo, final Content content) {
        this.tabInfo = tabInfo;

        // Every mini tab uses the throughput chart type and turns event checking off.
        sdl = new SmartDataLoad();
        sdl.setChartType(ChartType.THROUGHPUT);
        sdl.setCheckForEvents(false);

        filter = new FilterWrapper(tabInfo);
        filter.setContent(content, false);
        chart = new ChartWrapper(content);
        chart.setHeight("130px");
        initWidget(uiBinder.createAndBindUi(this));

        // This is called after initWidget, so it acts on the chart once it has been bound into the
        // template.
        chart.setMidiMode();

        // The event carries the identifier stored by the most recent load(), cast back to a
        // CommonDisplayItem.
        chart.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // fire overview select event here
                Framework.fireEvent(new OverviewSelectEvent(viewInfo, tabInfo, content, (CommonDisplayItem) sdl.getIdentifier()));
            }
        });

        // Both the chart and this wrapper observe the loader, and onDataLoad below decides how the
        // chart is drawn.
        sdl.addObserver(chart);
        sdl.addObserver(this);
    }

    @Override
    public void onDataLoad(SmartDataLoad sdl) {
        if (syncHanlder != null) {
            syncHanlder.onLoadComplete(chart);
        } else {
            chart.redraw();
        }
    }

    @Override
    public void onLoadComplete(SmartDataLoad sdl) {

    }

    @Override
    public void onLoadFailure(SmartDataLoad sdl) {

    }

    @Override
    public void onResize() {
        // The chart resize is skipped while the container has no size, as when it is hidden.
        if (container.getOffsetWidth() > 0 && container.getOffsetHeight() > 0) {
            chart.onResize();
        }
        // This is deferred so the width is read after the browser has applied layout. The same
        // count is used for both the main and the auxiliary series.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                int cnt = getSampleCount(1.0);
                sdl.setMainSampleCount(cnt);
                sdl.setAuxSampleCount(cnt);
            }
        });
    }

    public void setUserObject(CommonDisplayItem userObject) {
        this.userObject = userObject;
    }

    /**
     * setUserObject must be called first with a non-null item, because getUserObjectElement calls
     * getDisplayText on any item that matches none of the node types.
     */
    public void load() {
        sdl.setTimeframe(ViewParameters.getInstance().getTimeframe());
        sdl.setIdentifier(userObject);
        // The filter is adjusted to the item before its selectors are read, so the selectors
        // reflect this item.
        filter.adjustFilter(userObject);
        sdl.setSelectors(filter.getFieldSelectors());
        sdl.setElement(getUserObjectElement());
        sdl.setType(getTrafficType());
        sdl.load();
    }

    public void addSynchronizedDrawHandler(SynchronizeOverviewLoadHandler handler) {
        // Only one handler is kept, and a later call replaces the earlier one.
        syncHanlder = handler;
    }

    public void addRenderingCompleteHandler(final ChartRenderingCompleteHandler handler) {
        chart.addWrapperCompleteHandler(new WrapperCompleteEvent.Handler() {

            @Override
            public void onWrapperComplete() {
                handler.onRenderComplete(chart);
            }
        });
    }

    /**
     * The title is the tab name and the filter content's field value, joined by a space.
     */
    public String getTitle() {
        String fieldValue = ContentPresenter.getFieldValue(filter.getContent());
        return TabInfoPresenter.getName(tabInfo) + " " + fieldValue;
    }

    /**
     * An exporter node maps to INTERFACE only on the interface tab. Pattern and subnet nodes, and
     * the item whose text matches the all-patterns menu label, map to PATTERN_SUBNET. Any other
     * item falls back on the tab.
     */
    private Element getUserObjectElement() {
        if (userObject instanceof ExporterNode) {
            if (tabInfo == TabInfo.INTERFACE) {
                return Element.INTERFACE;
            }
            return Element.EXPORTER;// if tab is host or conversation, we are
            // interested in total and we want exporter
        }
        if (userObject instanceof InterfaceNode) {
            return Element.INTERFACE;
        }
        if (userObject instanceof PatternNode || userObject instanceof SubnetNode || userObject instanceof SubnetSetNode) {
            return Element.PATTERN_SUBNET;
        }
        if (userObject.getDisplayText().equals(FlowMessages.instance.menuPanelAllPatterns())) {
            return Element.PATTERN_SUBNET;
        }
        if (tabInfo == TabInfo.INTERFACE) {
            return Element.INTERFACE;
        }
        return Element.EXPORTER;
    }

    private Type getTrafficType() {
        // Exporter, interface, subnet and any unlisted tab give TOTAL, and the remaining tabs map
        // to the type of the same name.
        switch (tabInfo) {
            case EXPORTER:
                return Type.TOTAL;
            case INTERFACE:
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
            case SUBNET:
                return Type.TOTAL;
            default:
                return Type.TOTAL;
        }
    }

    public void block() {
        // This only blocks the chart with a glass panel, and nothing in this class unblocks it.
        GlassPanelManager.get(chart).block();
    }

    /**
     * Returns the number of samples fitting the container width, rounded to
     * the nearest divisor.
     * 
     * @param factor
     * @return
     */
    private int getSampleCount(double factor) {
        // Estimate maximum length:
        int count = new Double(Math.floor(new Double(container.getOffsetWidth() * factor - 80) / CHART_SAMPLE_WIDTH_PX)).intValue();

        // For example, a width of 500 with factor 1 gives floor((500 - 80) / 8) = 52. The first
        // divisor at or above 52 is 100, but 52 - 50 = 2 is less than 100 - 52 = 48, so 50 is
        // returned. Widths under 88 px give zero or a negative count, and any count above 1000
        // passes through unrounded.
        if (count > 0) {
            // pick the divisor closest to the estimated count:

            for (int i = 0; i < DIVISORS.length; i++) {
                if (DIVISORS[i] >= count) {
                    if (i > 0 && count - DIVISORS[i - 1] < DIVISORS[i] - count) {
                        return DIVISORS[i - 1];
                    } else {
                        return DIVISORS[i];
                    }
                }
            }
        }
        return count;
    }

    /**
     * This only passes the flag on to the chart.
     */
    public void setSampled(boolean sampled) {
        chart.setSampled(sampled);
    }

    public ChartWrapper getChart() {
        return chart;
    }

    /**
     * UiBinder type that builds this widget's template and fills the chart and container fields.
     */
    interface MiniTabWrapperUiBinder extends UiBinder<Widget, MiniTabWrapper> {
    }
}
