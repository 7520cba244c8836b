/*
 * Shows the overview tab for the currently selected item: a main chart plus packet and flow mini
 * charts, indicators, current and previous-period donuts, alarm cards, a related image and
 * editable exporter tags. The constructor creates the provided widgets, binds the UI, builds the
 * presenters and registers a global view-parameter handler. That handler reloads every presenter
 * only while the module is active and the event targets this tab's view on the new overview tab.
 * Compare mode is switched by the slide button and turned off by zooming and by most parameter
 * changes. A five-minute timer reloads the data only while the time window ends at the current
 * time.
 */
package rs.zendenix.icmynet.flow.client.ui.overview;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.react.ReactGwtCommunicationAdapter;
import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.TagChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersType;
import rs.zendenix.icmynet.flow.client.ui.overview.charts.FlowSampleParameter;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadExporterTagsResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadRelatedImageCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadRelatedImageResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.SaveExporterTagsResponse;
import rs.zendenix.icmynet.flow.client.ui.overview.presenter.AlarmCardsPresenter;
import rs.zendenix.icmynet.flow.client.ui.overview.presenter.ChartPresenter;
import rs.zendenix.icmynet.flow.client.ui.overview.presenter.DonutListener;
import rs.zendenix.icmynet.flow.client.ui.overview.presenter.HeaderWidgetPresenter;
import rs.zendenix.icmynet.flow.client.ui.overview.presenter.IndicatorsAndDonutPresenter;
import rs.zendenix.icmynet.flow.client.ui.overview.presenter.IndicatorsListener;
import rs.zendenix.icmynet.flow.client.ui.overview.presenter.PreviousPeriodPresenter;
import rs.zendenix.icmynet.flow.client.ui.overview.widgets.DonutWidget;
import rs.zendenix.icmynet.flow.client.ui.overview.widgets.IndicatorsWidget;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.wrappers.RelatedImageWrapper;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.SlideRadioButton;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.card.OverviewAlarmPanel;
import rs.zendenix.icmynet.view.commons.chart.ChartWrapper;
import rs.zendenix.icmynet.view.commons.chip.ChipGroupWidget;
import rs.zendenix.icmynet.flow.client.ui.overview.widgets.OverviewHeaderWidget;
import rs.zendenix.icmynet.flow.client.ui.overview.widgets.PeriodDisplayWidget;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class OverviewTab extends Composite implements RequiresResize {

    /**
     * 300 × 1000 = 300000 ms, which is five minutes. The timer fires once, and loadData re-arms
     * it, so refreshes repeat while the window stays open-ended.
     */
    private static final int FIVE_MIN_IN_MILLIS = 300 * 1000;

    /**
     * Both chip texts are read once from the message bundle, when the class loads.
     */
    private static final String NO_TAGS_MESSAGE = FlowMessages.instance.menuPanelNoTags();
    private static final String CHIP_PLACEHOLDER = FlowMessages.instance.menuPanelEnterTagHere();
    private static OverviewTabUiBinder uiBinder = GWT.create(OverviewTabUiBinder.class);

    @UiField
    Style style;
    @UiField
    DockLayoutPanel layout;
    @UiField
    OverviewHeaderWidget headerWidget;
    /**
     * provided = true makes UiBinder use the instance already in the field, so createChartWrappers
     * and createRefreshButton must run before createAndBindUi.
     */
    @UiField(provided = true)
    ChartWrapper mainChart;
    @UiField(provided = true)
    ChartWrapper miniChartPackets;
    @UiField(provided = true)
    ChartWrapper miniChartFlows;

    @UiField
    RelatedImageWrapper relatedImageWrapper;

    @UiField(provided = true)
    ImageButton refreshButton;
    @UiField
    SlideRadioButton slideRadioButton;

    @UiField
    IndicatorsWidget indicatorsWidget;
    @UiField
    HorizontalPanel donutsPanel;
    @UiField
    DonutWidget donutWidget;
    @UiField
    DonutWidget compareDonutWidget;

    @UiField
    OverviewAlarmPanel alarmPanel;

    @UiField
    PeriodDisplayWidget periodWidget;

    @UiField
    HTMLPanel tagsPanel;

    /**
     * Not bound by UiBinder; the constructor creates it and adds it to tagsPanel.
     */
    ChipGroupWidget tags;


    /**
     * Holds the ViewInfo this tab was built for; viewParametersMatch compares against it by
     * identity.
     */
    private ShowParameters showParameters = new ShowParameters();
    /**
     * Null whenever no refresh is pending; cancelAutoRefresh keeps it that way.
     */
    private Timer autoRefresh;

    private ChartPresenter chartPresenter;
    private HeaderWidgetPresenter headerWidgetPresenter;
    private IndicatorsAndDonutPresenter indicatorsAndDonutPresenter;
    private AlarmCardsPresenter alarmsPresenter;
    private PreviousPeriodPresenter periodPresenter;

    public OverviewTab(ViewInfo viewInfo) {
        this.showParameters.setViewInfo(viewInfo);
        // Provided fields must exist before binding, or UiBinder would find them null.
        createChartWrappers();
        createRefreshButton();
        initWidget(uiBinder.createAndBindUi(this));

        donutWidget.setTittleText(FlowMessages.instance.mainPanelCurrent());
        compareDonutWidget.setTittleText(FlowMessages.instance.mainPanelPrevious());

        slideRadioButton.setButtonClickHandler(new SlideRadioButton.ButtonClickHandler() {
            @Override
            public void onClick() {
                // Flips compare relative to the button's current state, then forces a reload so
                // charts and donuts refetch for the new mode.
                setCompareActive(!slideRadioButton.isActive());
                loadData(true);
            }
        });

        headerWidgetPresenter = new HeaderWidgetPresenter(headerWidget);
        // The flag passed to the chip group is whether the user has write privilege for "netflow".
        if (Framework.getUserPrivileges().isWrite("netflow")) {
            tags = new ChipGroupWidget(true);
        } else {
            tags = new ChipGroupWidget(false);
        }
        tags.setNoChipsMessage(NO_TAGS_MESSAGE);
        tags.setChipPlaceholder(CHIP_PLACEHOLDER);
        tagsPanel.add(tags);
        tags.setActionHandler(new ChipGroupWidget.ActionHandler() {
            @Override
            public void onSave(Set<String> names) {
                SaveExporterTagsCommand cmd = new SaveExporterTagsCommand(Framework.getSession("netflow"));
                CommonDisplayItem userObject = ViewParameters.getInstance().getUserObject();
                // The cast relies on the current user object being an ExporterNode. The change
                // handler shows the chip group only in that case.
                final Long exporterNode = ((ExporterNode) userObject).getId();
                cmd.setExporterId(exporterNode);
                cmd.setTags(new ArrayList<>(names));
                Framework.execute(cmd, new ServiceResponse<SaveExporterTagsResponse>() {

                    @Override
                    public void onResponse(SaveExporterTagsResponse result) {
                        Set<String> tagsFromResponse = result.getTags();
                        // Fires TagChangeEvent only when the saved set differs from the previous
                        // one. For example, saving {a, b} over {a, b} fires nothing, while saving
                        // {a} over {a, b} fires it.
                        if (!tagsFromResponse.equals(result.getOldTags())) {
                            Framework.fireEvent(new TagChangeEvent(exporterNode));
                        }
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        // Falls back to ServiceResponse's default failure handling; the chips keep
                        // what the user entered.
                        super.onFailure(caught);

                    }
                });

            }

            // Editing and cancelling need no server call, so these callbacks are left empty.
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {

            }
        });
        // The chart presenter is built for byte content over the three wrappers created before
        // binding.
        chartPresenter = new ChartPresenter(mainChart, miniChartPackets, miniChartFlows, Content.BYTES);

        chartPresenter.setZoomHandler(new ChartPresenter.ZoomChangeHandler() {
            @Override
            public void onZoom() {
                // Zooming only turns compare off; it does not trigger a reload.
                setCompareActive(false);
            }
        });

        // One presenter feeds both the indicators and the two donuts through its listeners.
        indicatorsAndDonutPresenter = new IndicatorsAndDonutPresenter(
                Arrays.asList(new IndicatorsAndDonutPresenter.PresenterListener[] {
                        new IndicatorsListener(indicatorsWidget),
                        new DonutListener(donutWidget, compareDonutWidget)
                }));

        // Must follow construction of chartPresenter and indicatorsAndDonutPresenter, because
        // setCompareActive calls both.
        setCompareActive(false);


        alarmsPresenter = new AlarmCardsPresenter(alarmPanel);
        periodPresenter = new PreviousPeriodPresenter(periodWidget);

        Framework.addEventHandler(ViewParametersChangeEvent.TYPE, new ViewParametersChangeHandler() {
            @Override
            public void onChange(ViewParametersChangeEvent event) {
                final ViewParameters viewParameters = ViewParameters.getInstance();
                // The period widget updates on every timeframe event, even one meant for another
                // view or tab.
                if (isTimeframeChangeEvent(event.getType())) {
                    periodPresenter.update();
                }
                // Events for other views, other tabs or an inactive module are ignored, which
                // leaves any running timer untouched.
                if (FlowModule.active && viewParametersMatch(viewParameters)) {
                    final CommonDisplayItem cdi = viewParameters.getUserObject();
                    // Re-arms the timer for the new timeframe, or clears it if the window now has
                    // a fixed end.
                    reInitAutoRefresh();
                    headerWidgetPresenter.loadData(cdi, true);

                    // Tags are loaded and shown only for exporter nodes; for any other item the
                    // chip group is hidden.
                    if(ViewParameters.getInstance().getUserObject() instanceof ExporterNode){
                        refreshTags();
                        tags.setVisible(true);
                    } else {
                        tags.setVisible(false);
                    }

                    // Compare mode is kept only across timeframe and sampling changes
                    final boolean resetSlideRadioButton = !isTimeframeChangeEvent(event.getType()) && !isSampledChangeEvent(event.getType());
                    // The header and tags start loading at once. The remaining loads run in a
                    // deferred command, after the current event handling returns.
                    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                        @Override
                        public void execute() {
                            if (resetSlideRadioButton) {
                                setCompareActive(false);
                            }
                            chartPresenter.loadData(cdi, true);
                            chartPresenter.redrawSampled(viewParameters.isSampled());
                            indicatorsAndDonutPresenter.loadData(cdi, true);
                            // Alarms are loaded here without forcing a reload, unlike in loadData.
                            alarmsPresenter.loadData(cdi, false);
                            periodPresenter.update();
                            loadRelatedImage(cdi);
                        }
                    });
                    // Passes the current parameters on to the React part of the page, with null as
                    // the second argument.
                    ReactGwtCommunicationAdapter.notifyReactPart(ViewParameters.getInstance(), null);
                }
            }
        });


        // Sizes the dock panel to fill its parent and applies the layout immediately.
        layout.setSize("100%", "100%");
        layout.forceLayout();
    }



    /**
     * Cancels any pending timer, then schedules a new one only when the timeframe's window ends at
     * the current time. When the timer fires it reloads only if the module is still active and the
     * captured parameters still match this tab. Because loadData calls this method again,
     * refreshes repeat every five minutes.
     */
    protected void reInitAutoRefresh() {
        cancelAutoRefresh();
        final ViewParameters viewParams = ViewParameters.getInstance();
        Timewindow timewindow = viewParams.getTimeframe().getTimewindow();
        if (timewindow.isEndCurrentTime()) {
            autoRefresh = new Timer() {
                @Override
                public void run() {
                    if(FlowModule.active && viewParametersMatch(viewParams)){
                        loadData(true);
                    }
                }
            };
            autoRefresh.schedule(FIVE_MIN_IN_MILLIS);
        }
    }

    /**
     * Cancelling and clearing the field ensures at most one timer is pending.
     */
    private void cancelAutoRefresh() {
        if (autoRefresh != null) {
            autoRefresh.cancel();
            autoRefresh = null;
        }
    }


    /**
     * Shared by the refresh button, the slide button and the timer. The header is always
     * force-reloaded, and the other presenters follow forceReload. The related image and tags are
     * not reloaded here.
     */
    private void loadData(boolean forceReload) {
        CommonDisplayItem cdi = ViewParameters.getInstance().getUserObject();
        headerWidgetPresenter.loadData(cdi, true);
        chartPresenter.loadData(cdi, forceReload);
        indicatorsAndDonutPresenter.loadData(cdi, forceReload);
        alarmsPresenter.loadData(cdi, forceReload);
        periodPresenter.update();
        reInitAutoRefresh();
    }

    /**
     * Sets the SVG from the response. A failure goes to the default ServiceResponse handling and
     * leaves the current image in place.
     */
    private void loadRelatedImage(CommonDisplayItem cdi) {
        LoadRelatedImageCommand cmd = new LoadRelatedImageCommand(Framework.getSession("netflow"));
        cmd.setCdi(cdi);
        Framework.execute(cmd, new ServiceResponse<LoadRelatedImageResponse>() {
            @Override
            public void onResponse(LoadRelatedImageResponse result) {
                relatedImageWrapper.setSVG(result.getSvg());
            }
        });
    }

    /**
     * The ViewInfo check uses ==, so only the exact instance given to the constructor matches; an
     * equal copy does not. The tab must also equal NEW_OVERVIEW.
     */
    protected boolean viewParametersMatch(ViewParameters viewParameters) {
        return viewParameters.getViewInfo() == showParameters.getViewInfo() &&
                viewParameters.getTabInfo().equals(TabInfo.NEW_OVERVIEW);
    }

    /**
     * Each wrapper gets its own FlowSampleParameter: one normal chart for bits/s and two mini
     * charts for packets/s and flows/s.
     */
    private void createChartWrappers() {
        mainChart = new ChartWrapper(ChartWrapper.Mode.NORMAL_CHART, FlowMessages.instance.mainPanelChartBitsS(), new FlowSampleParameter());
        miniChartPackets = new ChartWrapper(ChartWrapper.Mode.MINI_CHART, FlowMessages.instance.mainPanelChartPacketsS(), new FlowSampleParameter());
        miniChartFlows = new ChartWrapper(ChartWrapper.Mode.MINI_CHART, FlowMessages.instance.mainPanelChartFlowsS(), new FlowSampleParameter());
    }

    /**
     * The button has enabled and disabled images, and a click forces a full reload through
     * loadData.
     */
    private void createRefreshButton() {
        refreshButton = new ImageButton(FlowMessages.instance.mainPanelButtonRefresh(),
                ButtonClientBundle.instance.refresh(),
                ButtonClientBundle.instance.refreshDisabled());
        refreshButton.setTitle(FlowMessages.instance.mainPanelRefreshView());
        refreshButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                loadData(true);
            }
        });
    }

    /**
     * Forwards the resize to the charts, the related image and both donuts, which need it to
     * recompute their sizes.
     */
    @Override
    public void onResize() {
        chartPresenter.resizeCharts();
        relatedImageWrapper.onResize();
        compareDonutWidget.onResize();
        donutWidget.onResize();
    }


    /**
     * Calls equals on the constant, so a null event type returns false instead of throwing.
     */
    public boolean isTimeframeChangeEvent(ViewParametersType eventType) {
        return ViewParametersType.TIMEFRAME.equals(eventType);
    }

    /**
     * Like isTimeframeChangeEvent, this is null-safe and returns false for null.
     */
    public boolean isSampledChangeEvent(ViewParametersType eventType) {
        return ViewParametersType.SAMPLED.equals(eventType);
    }

    /**
     * Puts both presenters and the visible widgets into one compare state without reloading data.
     */
    private void setCompareActive(boolean compare) {
        this.chartPresenter.setCompare(compare);
        this.indicatorsAndDonutPresenter.setCompare(compare);
        this.compareDonutWidget.setVisible(compare);
        this.periodWidget.setVisible(compare);

        // Exactly one of the two wrapper classes stays on the panel: donutsWrapper with two
        // donuts, singleDonutWrapper with one.
        if (compare) {
            donutsPanel.removeStyleName(style.singleDonutWrapper());
            donutsPanel.addStyleName(style.donutsWrapper());
        } else {
            donutsPanel.removeStyleName(style.donutsWrapper());
            donutsPanel.addStyleName(style.singleDonutWrapper());
        }
        // Donuts are resized after their visibility and wrapper class change so they fit the new
        // layout.
        compareDonutWidget.onResize();
        donutWidget.onResize();
        // Syncs the slide button with the state, which also covers changes made by zoom and by the
        // change handler.
        slideRadioButton.setActive(compare);
    }

    /**
     * Casts the current user object to ExporterNode, so it must be called only when that holds;
     * the change handler checks this first.
     */
    private void refreshTags() {
        LoadExporterTagsCommand tagsCmd = new LoadExporterTagsCommand(Framework.getSession("netflow"));
        CommonDisplayItem userObject = ViewParameters.getInstance().getUserObject();
        final ExporterNode exporterNode = (ExporterNode) userObject;
        tagsCmd.setExporterId(exporterNode.getId());
        Framework.execute(tagsCmd, new ServiceResponse<LoadExporterTagsResponse>() {

            @Override
            public void onResponse(LoadExporterTagsResponse result) {
                // A null tag list leaves the chips already shown unchanged.
                if (result.getTags() != null) {
                    tags.setChipNames(result.getTags());
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                super.onFailure(caught);
            }
        });
    }

    /**
     * UiBinder for this tab; OverviewTab supplies the UiField targets.
     */
    interface OverviewTabUiBinder extends UiBinder<Widget, OverviewTab> {
    }

    /**
     * CSS classes for the donut panel, switched by setCompareActive.
     */
    interface Style extends CssResource {
        String donutsWrapper();
        String singleDonutWrapper();
    }
}
