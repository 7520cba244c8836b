/*
 * Builds the toolbar above a flow chart. It has radio rows for chart type, grouping, two summarize
 * rows and content type, plus a report menu and a refresh button, and which rows exist depends on
 * the TabInfo passed in. Clicks either update the shared ViewParameters singleton or notify the
 * single FilterValueChange and ReportRequestHandler listeners, each of which may be null.
 * adjustFilter reshapes the grouping and summarize rows for the selected tree node, removing,
 * re-adding and relabelling buttons by their label text. getFieldSelectors reads the current
 * selections back into a FieldSelectors, and it skips rows that are hidden. The summarize rows are
 * built only on the host, AS and service tabs and stay null everywhere else.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.FilterValueChange;
import rs.zendenix.icmynet.flow.client.ui.event.ReportRequestHandler;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllExportersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.AllUsersNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserDomainNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.FieldSelectors;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.button.RadioToggleButton;
import rs.zendenix.icmynet.view.commons.button.event.RadioToggleChangeEvent;
import rs.zendenix.icmynet.view.commons.button.event.RadioToggleChangeHandler;
import rs.zendenix.icmynet.view.commons.button.resource.ButtonClientBundle;
import rs.zendenix.icmynet.view.commons.tree.TagNode;
import rs.zendenix.icmynet.view.commons.tree.UntaggedNode;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageType;
import rs.zendenix.icmynet.view.framework.client.ui.settings.security.SettingsSecurity;

/**
 * The filter wrapper class
 * 
 * 
 */
public class FilterWrapper extends Composite implements RequiresResize {

    /**
     * the class for css resources
     */
    interface Style extends CssResource {

        /**
         * 
         * 
         * @return the css report menu
         */
        @ClassName("report-menu")
        String reportMenu();

        /**
         * 
         * 
         * @return the css main report button
         */
        @ClassName("main-report-button")
        String mainReportButton();

        /**
         * 
         * 
         * @return the css report button
         */
        @ClassName("report-button")
        String reportButton();

        /**
         * 
         * 
         * @return the css hidden
         */
        @ClassName("hidden")
        String hidden();
    }

    /**
     * 
     * the group type class
     */
    public enum GroupByType {
        /** the src dst */
        SrcDst(FlowMessages.instance.mainPanelButtonSrcDst()),
        /** the out in */
        OutIn(FlowMessages.instance.mainPanelButtonOutIn()),
        /** the initiator responder */
        InitiatorResponder(FlowMessages.instance.mainPanelButtonIniRes()),
        /** the total */
        Total(FlowMessages.instance.mainPanelButtonTotal());

        /** the title */
        private String title;

        /**
         * the constructor
         * 
         * @param title
         *            the tittle
         */
        private GroupByType(String title) {
            // Titles are read from FlowMessages once, when the enum is first used. Enum constants
            // are shared, so setTitle changes the title for every wrapper. selectGroupByButton and
            // adjustFilter match button labels against these titles.
            this.title = title;
        }

        /**
         * Gets the title
         * 
         * @return the title
         */
        public String getTitle() {
            return this.title;
        }

        /**
         * Sets the title
         * 
         * @param title
         *            the tittle
         */
        public void setTitle(String title) {
            // A title that no button carries makes selectGroupByButton select nothing.
            this.title = title;
        }
    }

    /** the uibinder */
    interface FilterWrapperUiBinder extends UiBinder<Widget, FilterWrapper> {
    }

    /** the total button check */
    private boolean isTotalButtonSet = false;

    /** the ui binder */
    private static FilterWrapperUiBinder uiBinder =
            GWT.create(FilterWrapperUiBinder.class);

    /** the dock layout panel */
    @UiField
    DockLayoutPanel container;

    /** the main chart panel */
    @UiField
    FlowPanel mainChartPanel;

    /** the button panel */
    @UiField
    FlowPanel buttonsPanel;

    /** the sytle */
    @UiField
    Style style;

    /** the chart types */
    private RadioToggleButton chartTypeBtns;

    /** the group by */
    private RadioToggleButton groupByBtns;

    /** the summarize by srcdst */
    private RadioToggleButton summarizeBySrcDstBtns;

    /** the summarize by in out */
    private RadioToggleButton summarizeByInOutBtns;

    /** the content type */
    private RadioToggleButton contentTypeBtns;

    /** the value change handler */
    private FilterValueChange handler;

    /** the report handler */
    private ReportRequestHandler reportHandler;

    /** the tab info */
    private TabInfo tabInfo;

    /** the radio button length */
    private int groupByTextsLength = 0;

    /**
     * 
     * 
     * this the menu item template class
     */
    public interface MenuItemTemplate extends SafeHtmlTemplates {
        /**
         * the menu item template
         * 
         * @param imageUri
         *            the image uri
         * @param text
         *            the display text
         * @return the html for display
         */
        @Template("<table>"
                + "<tr>"
                + "<td><img src=\"{0}\"/></td>"
                + "<td><span style=\"margin-left: 3px;\">{1}</span></td>"
                + "</tr>" + "</table>")
        SafeHtml createItem(SafeUri imageUri, SafeHtml text);

        /**
         * the menu item title template
         * 
         * @param imageUri
         *            the image uri
         * @param text
         *            the display text
         * @return the html for display
         */
        @Template("<table>"
                + "<tr>"
                + "<td><img src=\"{0}\" style=\"margin-left: 5px;\"/></td>"
                + "<td><span style=\"margin-left: 3px;\">{1}</span></td>"
                + "</tr>" + "</table>")
        SafeHtml createTitleItem(SafeUri imageUri, SafeHtml text);
    }

    /**
     * the constructor
     * 
     * @param tab
     *            the tab info
     */
    public FilterWrapper(TabInfo tab) {
        // Binding must run first because it fills container, mainChartPanel, buttonsPanel and
        // style, and every later step uses them.
        initWidget(uiBinder.createAndBindUi(this));
        tabInfo = tab;

        /**
         * initilize the chart controls
         */
        ArrayList<String> buttonTexts = new ArrayList<String>();
        // Throughput is index 0 and Volume is index 1. getChartType turns that index straight into
        // a ChartType ordinal, so this order must follow the enum.
        buttonTexts.add(FlowMessages.instance.mainPanelButtonThroughput());
        buttonTexts.add(FlowMessages.instance.mainPanelButtonVolume());
        // The width argument is the longer label's character count times 8. For example, labels of
        // 10 and 6 characters give 80.
        int tpLength =
                FlowMessages.instance.mainPanelButtonThroughput().length();
        int volLength = FlowMessages.instance.mainPanelButtonVolume().length();

        chartTypeBtns =
                new RadioToggleButton(buttonTexts,
                        (tpLength > volLength ? tpLength : volLength) * 8);
        // The selection is made before the change handler is attached, so no relabel and no
        // ViewParameters update happen here.
        chartTypeBtns.setSelectedIndex(0);
        chartTypeBtns.getElement().getStyle()
                .setDisplay(com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);
        chartTypeBtns.getElement().getStyle()
                .setPaddingRight(10, com.google.gwt.dom.client.Style.Unit.PX);
        // Rows are added to mainChartPanel in build order: chart type, grouping, the src/dst and
        // out/in summarize rows where they exist, and the content row last, which floats right.
        mainChartPanel.add(chartTypeBtns);
        chartTypeBtns
                .addValueChangeHandler(new RadioToggleChangeHandler() {

                    @Override
                    public void onValueChange(RadioToggleChangeEvent event) {
                        // Throughput labels the first content button Bits and Volume labels it
                        // Bytes. Only the text changes, so index 0 still maps to the same Content
                        // entry. contentTypeBtns is assigned later in this constructor, which is
                        // before any click can reach this handler.
                        if (event.getSelectedIndex() == 0) {
                            contentTypeBtns
                            .getButton(0)
                            .setText(
                                    FlowMessages.instance
                                    .mainPanelButtonBits());
                        } else {
                            contentTypeBtns
                            .getButton(0)
                            .setText(
                                    FlowMessages.instance
                                    .mainPanelButtonBytes());
                        }
                        // The chart type goes only into ViewParameters; the FilterValueChange
                        // listener is not told.
                        ViewParameters.getInstance().setChartType(
                                getChartType());
                    }
                });

        /**
         * initilize the group by controls
         */
        boolean hasSrcDst = false;
        // Out/In is always button 0. A tab that gets a second button records that label's length,
        // which sizes the grouping row and later the Total label in setTotalText. Every other tab
        // leaves groupByTextsLength at 0.
        ArrayList<String> groupByTexts = new ArrayList<String>();
        groupByTexts.add(FlowMessages.instance.mainPanelButtonOutIn());
        if (tabInfo == TabInfo.HOST || tabInfo == TabInfo.AS
                || tabInfo == TabInfo.SERVICE) {
            groupByTexts.add(FlowMessages.instance.mainPanelButtonSrcDst());
            groupByTextsLength =
                    FlowMessages.instance.mainPanelButtonSrcDst().length();
            hasSrcDst = true;
        }

        if (tabInfo == TabInfo.CONVERSATION) {
            groupByTexts.add(FlowMessages.instance.mainPanelButtonIniRes());
            groupByTextsLength =
                    FlowMessages.instance.mainPanelButtonIniRes().length();
            hasSrcDst = true;
        }

        // The width argument is the second label's length times 8, or 0 when Out/In is the only
        // button.
        groupByBtns =
                new RadioToggleButton(groupByTexts, groupByTextsLength * 8);
        // When a second button exists it starts selected. On the host, AS and service tabs this
        // is Src/Dst, so the out/in summarize row starts visible and the src/dst row hidden below.
        groupByBtns.setSelectedIndex(hasSrcDst ? 1 : 0);
        groupByBtns.getElement().getStyle()
                .setDisplay(com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);
        groupByBtns.getElement().getStyle()
                .setPaddingRight(10, com.google.gwt.dom.client.Style.Unit.PX);
        mainChartPanel.add(groupByBtns);

        if (tabInfo == TabInfo.HOST || tabInfo == TabInfo.AS
                || tabInfo == TabInfo.SERVICE) {
            // Src/Dst grouping shows the out/in row and hides the src/dst row, and any other label
            // does the reverse. getFieldSelectors reads the shown row, so this pairing decides the
            // summarizing sent with a query.
            groupByBtns
                    .addValueChangeHandler(new RadioToggleChangeHandler() {

                        @Override
                        public void onValueChange(RadioToggleChangeEvent event) {
                            // Matching is by label text, so a button renamed by
                            // setUploadDownloadText falls into the else branch.
                            if (event.getSelectedText()
                                    .equals(FlowMessages.instance
                                            .mainPanelButtonSrcDst())) {
                                setRadioButtonsVisible(summarizeByInOutBtns,
                                        true);
                                setRadioButtonsVisible(summarizeBySrcDstBtns,
                                        false);
                            } else {
                                setRadioButtonsVisible(summarizeByInOutBtns,
                                        false);
                                setRadioButtonsVisible(summarizeBySrcDstBtns,
                                        true);
                            }
                            // The listener runs after the rows are switched, so a listener that
                            // calls getFieldSelectors sees the new visibility.
                            if (handler != null) {
                                handler.onValueChange(FilterValueChange.FilterType.GROUPING);
                            }
                        }
                    });

            // Only the service tab gets a leading Src+Dst button, so the same index means
            // different choices on different tabs. getSummazeBySrcDstProperties undoes that shift.
            ArrayList<String> summarizeBySrcDstTexts = new ArrayList<String>();

            if (tabInfo == TabInfo.SERVICE) {
                summarizeBySrcDstTexts.add(FlowMessages.instance
                        .mainPanelButtonSrcPlusDst());
            }
            summarizeBySrcDstTexts.add(FlowMessages.instance
                    .mainPanelButtonSrc());
            summarizeBySrcDstTexts.add(FlowMessages.instance
                    .mainPanelButtonDst());

            // The row is sized from the Src+Dst label at 8 px per character, even on tabs that
            // lack that button.
            int summarizeBySrcDstTextsLength =
                    FlowMessages.instance.mainPanelButtonSrcPlusDst()
                    .length();
            summarizeBySrcDstBtns =
                    new RadioToggleButton(summarizeBySrcDstTexts,
                            summarizeBySrcDstTextsLength * 8);
            // Index 0 is Src+Dst on the service tab and Src on the host and AS tabs.
            summarizeBySrcDstBtns.setSelectedIndex(0);
            summarizeBySrcDstBtns
                    .getElement()
                    .getStyle()
                    .setDisplay(
                            com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);
            summarizeBySrcDstBtns
                    .getElement()
                    .getStyle()
                    .setPaddingRight(5,
                            com.google.gwt.dom.client.Style.Unit.PX);
            mainChartPanel.add(summarizeBySrcDstBtns);
            summarizeBySrcDstBtns
                    .addValueChangeHandler(new RadioToggleChangeHandler() {

                        @Override
                        public void onValueChange(RadioToggleChangeEvent event) {
                            // A summarize change only notifies the listener; the chosen value is
                            // read back later through getFieldSelectors.
                            if (handler != null) {
                                handler.onValueChange(FilterValueChange.FilterType.SUMMARING);
                            }
                        }
                    });

            ArrayList<String> summarizeByInOutTexts = new ArrayList<String>();
            summarizeByInOutTexts.add(FlowMessages.instance
                    .mainPanelButtonOutPlusIn());
            summarizeByInOutTexts.add(FlowMessages.instance
                    .mainPanelButtonOut());
            summarizeByInOutTexts.add(FlowMessages.instance
                    .mainPanelButtonIn());

            // This row is sized from the Out+In label at 9 per character, unlike the factor of 8
            // used for the other rows.
            int summarizeByInOutTextsLength =
                    FlowMessages.instance.mainPanelButtonOutPlusIn().length();
            summarizeByInOutBtns =
                    new RadioToggleButton(summarizeByInOutTexts,
                            summarizeByInOutTextsLength * 9);
            // Index 0 is Out+In, which getSummazeByInOutProperties maps to both IN and OUT.
            summarizeByInOutBtns.setSelectedIndex(0);
            summarizeByInOutBtns
                    .getElement()
                    .getStyle()
                    .setDisplay(
                            com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);
            summarizeByInOutBtns
                    .getElement()
                    .getStyle()
                    .setPaddingRight(5,
                            com.google.gwt.dom.client.Style.Unit.PX);
            mainChartPanel.add(summarizeByInOutBtns);
            // The initial group-by selection is Src/Dst, which the out/in row refines, so the
            // src/dst row starts hidden, as the group-by change handler would leave it.
            summarizeBySrcDstBtns.setVisible(false);
            summarizeByInOutBtns
                    .addValueChangeHandler(new RadioToggleChangeHandler() {

                        @Override
                        public void onValueChange(RadioToggleChangeEvent event) {
                            if (handler != null) {
                                handler.onValueChange(FilterValueChange.FilterType.SUMMARING);
                            }
                        }
                    });
        }
        if (tabInfo == TabInfo.CONVERSATION) {
            // The conversation tab has no summarize rows to switch, so a grouping change here only
            // notifies the listener.
            groupByBtns.addValueChangeHandler(new RadioToggleChangeHandler() {

                @Override
                public void onValueChange(RadioToggleChangeEvent event) {
                    if (handler != null) {
                        handler.onValueChange(FilterValueChange.FilterType.GROUPING);
                    }
                }
            });

        }
        /**
         * initialize the export button
         */
        MenuItemTemplate menuItemTemplate =
                GWT.create(MenuItemTemplate.class);
        // A vertical MenuBar that serves as the drop-down opened by the main report item.
        final MenuBar reportItems = new MenuBar(true);
        // The leading space separates the label from the icon. SafeHtmlUtils.fromString escapes
        // the label before the template inserts it.
        String exportLabel =
                " " + FlowMessages.instance.mainPanelButtonExport();
        // The export item shows the PDF icon, and its command asks the report handler for a
        // report.
        MenuItem viewReport =
                new MenuItem(menuItemTemplate.createItem(ButtonClientBundle.instance
                        .pdf().getSafeUri(), SafeHtmlUtils
                        .fromString(exportLabel)), new Command() {

                    @Override
                    public void execute() {
                        // An export request is dropped without notice when no report handler has
                        // been registered.
                        if (reportHandler != null) {
                            reportHandler.onReportRequest();
                        }
                    }
                });
        viewReport.setStylePrimaryName(style.reportButton());
        reportItems.addItem(viewReport);
        String scheduleLabel =
                " " + FlowMessages.instance.mainPanelButtonSchedule();
        MenuItem scheduleReport =
                new MenuItem(menuItemTemplate.createItem(ButtonClientBundle.instance
                        .clock().getSafeUri(), SafeHtmlUtils
                        .fromString(scheduleLabel)), new Command() {

                    @Override
                    public void execute() {
                        // Scheduling needs WRITE level on the netflow module. Without it, a
                        // warning goes out through the Framework event bus and the report handler
                        // is not called, even if one is set.
                        if (SettingsSecurity.isAuthorizedForSecurityLevel(
                                SecurityLevel.WRITE, "netflow")) {
                            if (reportHandler != null) {
                                reportHandler.onReportSchedule();
                            }
                        } else {
                            Framework.fireEvent(new MessageEvent(
                                    MessageType.WARNING,
                                    FlowMessages.instance
                                            .notificaionInsufficientPrivileges()));
                        }

                    }
                });
        scheduleReport.setStylePrimaryName(style.reportButton());
        reportItems.addItem(scheduleReport);

        // the main report item holding the report sub menu
        String reportLabel =
                " " + FlowMessages.instance.mainPanelButtonReport();
        // Passing the sub-menu instead of a Command makes this item open reportItems. The title
        // template adds a 5 px left margin to its icon.
        final MenuItem mainReportItem =
                new MenuItem(menuItemTemplate
                        .createTitleItem(ButtonClientBundle.instance
                                .down().getSafeUri(),
                                SafeHtmlUtils.fromString(reportLabel)),
                                reportItems);
        mainReportItem.setStylePrimaryName(style.mainReportButton());

        // add the attached handler to fix the menu position
        reportItems.addAttachHandler(new AttachEvent.Handler() {

            @Override
            public void onAttachOrDetach(AttachEvent event) {
                // On attach, the loop climbs to the nearest PopupPanel ancestor, or to the top,
                // where w ends as null. Only a found popup gets its left margin set to zero.
                if (event.isAttached()) {
                    Widget w = reportItems.getParent();
                    while (w != null) {
                        if (w instanceof PopupPanel) {
                            break;
                        }
                        w = w.getParent();
                    }
                    if (w instanceof PopupPanel) {
                        w.getElement()
                                .getStyle()
                                .setMarginLeft(0,
                                        com.google.gwt.dom.client.Style.Unit.PX);
                    }

                    // While the drop-down is attached, the main item's bottom corners get a 0px
                    // radius. On detach the inline values are cleared, so the stylesheet radius
                    // applies again.
                    mainReportItem
                            .getElement()
                            .getStyle()
                            .setProperty("borderBottomRightRadius", "0px");
                    mainReportItem
                            .getElement()
                            .getStyle()
                            .setProperty("borderBottomLeftRadius", "0px");
                } else {
                    mainReportItem.getElement().getStyle()
                            .clearProperty("borderBottomRightRadius");
                    mainReportItem.getElement().getStyle()
                            .clearProperty("borderBottomLeftRadius");
                }
            }
        });

        // create the report menu
        MenuBar reportMenu = new MenuBar();
        // The horizontal top-level bar holds only mainReportItem and sits in buttonsPanel, apart
        // from the chart rows.
        reportMenu.setStylePrimaryName(style.reportMenu());
        reportMenu.addItem(mainReportItem);
        buttonsPanel.add(reportMenu);

        /**
         * the refresh button
         */
        ImageButton refreshBtn =
                new ImageButton(FlowMessages.instance
                        .mainPanelButtonRefresh(),
                        ButtonClientBundle.instance.refresh(),
                        ButtonClientBundle.instance.refreshDisabled());
        // The button floats right in buttonsPanel. A click only sends REFRESH to the listener, if
        // there is one, and carries no selection.
        refreshBtn.setTitle(FlowMessages.instance.mainPanelRefreshView());
        refreshBtn.getElement().getStyle()
                .setDisplay(com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);
        refreshBtn.getElement().getStyle()
                .setMarginRight(5, com.google.gwt.dom.client.Style.Unit.PX);
        refreshBtn.getElement().getStyle()
                .setFloat(com.google.gwt.dom.client.Style.Float.RIGHT);
        refreshBtn.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent clickEvent) {
                if (handler != null) {
                    handler.onValueChange(FilterValueChange.FilterType.REFRESH);
                }
            }
        });
        buttonsPanel.add(refreshBtn);

        /**
         * the content type button
         */
        ArrayList<String> contentTypeTexts = new ArrayList<String>();
        // The order Bits, Packets, Flows matters: getContent, setContent and getFieldSelectors use
        // the selected index as the Content ordinal. The chart handler swaps Bits for Bytes
        // without changing the index.
        contentTypeTexts.add(FlowMessages.instance.mainPanelButtonBits());
        contentTypeTexts.add(FlowMessages.instance.mainPanelButtonPackets());
        contentTypeTexts.add(FlowMessages.instance.mainPanelButtonFlows());

        // The fixed width of 70 replaces the label-length sizing used by the other rows.
        contentTypeBtns = new RadioToggleButton(contentTypeTexts, 70);
        contentTypeBtns.setSelectedIndex(0);
        contentTypeBtns.getElement().getStyle()
                .setDisplay(com.google.gwt.dom.client.Style.Display.INLINE_BLOCK);
        contentTypeBtns.getElement().getStyle()
                .setMarginRight(5, com.google.gwt.dom.client.Style.Unit.PX);
        contentTypeBtns.getElement().getStyle()
                .setFloat(com.google.gwt.dom.client.Style.Float.RIGHT);
        mainChartPanel.add(contentTypeBtns);
        contentTypeBtns
                .addValueChangeHandler(new RadioToggleChangeHandler() {

                    @Override
                    public void onValueChange(RadioToggleChangeEvent event) {
                        // Like the chart type, the content goes only into ViewParameters and does
                        // not notify the FilterValueChange listener.
                        ViewParameters.getInstance()
                                .setContent(getContent());
                    }
                });
    }

    /**
     * Selects the group by button
     * 
     * @param type
     *            the group by type
     */
    public void selectGroupByButton(GroupByType type) {
        // Nothing happens when the wanted title is already selected or the row has a single
        // button. Otherwise each button whose text equals the title is selected with a false third
        // argument. That is the same flag setContent passes as fireEvent, so no change handler
        // runs and the summarize rows keep their visibility.
        if (groupByBtns != null) {
            int itemCount = groupByBtns.getItemCount();
            String selectedButtontext = groupByBtns.getSelectedText();
            if (selectedButtontext.equals(type.getTitle())
                    || itemCount == 1) {
                return;
            }

            for (int i = 0; i < itemCount; i++) {
                // Labels are compared with GroupByType titles, which come from the same
                // FlowMessages strings the buttons were built from.
                String btnText = (groupByBtns.getButton(i)).getText();
                if (btnText.equals(type.getTitle())) {
                    groupByBtns.setSelected(i, true, false);
                }
            }
        }
    }

    /**
     * Get summarize by in out properties
     * 
     * @param index
     *            the index
     * @return the selector list
     */
    private List<Selector> getSummazeByInOutProperties(int index) {
        // The result is an empty list when the out/in row was never built or is hidden. Index 0
        // (Out+In) gives IN then OUT, 1 gives OUT, 2 gives IN, and any other index gives nothing.
        List<Selector> summarizeBy = new ArrayList<Selector>(2);

        // isVisible reads the element's display style, the same property setRadioButtonsVisible
        // and setVisible change, so a row hidden either way counts as hidden.
        if (summarizeByInOutBtns != null && summarizeByInOutBtns.isVisible()) {
            switch (index) {
            case 0:
                summarizeBy.add(Selector.IN);
                summarizeBy.add(Selector.OUT);
                break;
            case 1:
                summarizeBy.add(Selector.OUT);
                break;
            case 2:
                summarizeBy.add(Selector.IN);
                break;
            default:
                break;
            }
        }
        return summarizeBy;
    }

    /**
     * Gets the group by
     * 
     * @return the selectors
     */
    private Selector getGroupByProperties() {
        // The result is null when the grouping row is hidden, and then getFieldSelectors adds no
        // grouping and no summarizing. The label decides the result: Out/In gives IN, Src/Dst SRC,
        // Ini/Res INI and Total TOTAL. Any other label, such as the upload/download text that
        // setUploadDownloadText puts on button 0, falls back to SRC.
        if (groupByBtns.isVisible()) {
            String selectedText = groupByBtns.getSelectedText();

            if (FlowMessages.instance.mainPanelButtonOutIn().equals(
                    selectedText)) {
                return Selector.IN;
            } else if (FlowMessages.instance.mainPanelButtonSrcDst().equals(
                    selectedText)) {
                return Selector.SRC;
            } else if (FlowMessages.instance.mainPanelButtonIniRes().equals(
                    selectedText)) {
                return Selector.INI;
            } else if (FlowMessages.instance.mainPanelButtonTotal().equals(
                    selectedText)) {
                return Selector.TOTAL;
            } else {
                return Selector.SRC;
            }
        }
        return null;
    }

    /**
     * Gets the summarize by properties
     * 
     * @param index
     *            the index
     * @return the slector list
     */
    private List<Selector> getSummazeBySrcDstProperties(int index) {
        // The src/dst row has a leading Src+Dst button only on the service tab, so other tabs
        // shift the index up by one to share a single switch. On the host tab, index 0 (Src)
        // becomes 1 and gives SRC, and index 1 becomes 2 and gives DST. On the service tab, index
        // 0 gives SRC and DST. The list is empty when the row is missing or hidden.
        List<Selector> summarizeBy = new ArrayList<Selector>(2);
        if (summarizeBySrcDstBtns != null && summarizeBySrcDstBtns.isVisible()) {
            int i = index;
            if (tabInfo != TabInfo.SERVICE) {
                i++;
            }
            switch (i) {
            case 0:
                summarizeBy.add(Selector.SRC);
                summarizeBy.add(Selector.DST);
                break;
            case 1:
                summarizeBy.add(Selector.SRC);
                break;
            case 2:
                summarizeBy.add(Selector.DST);
                break;
            default:
                break;
            }
        }
        return summarizeBy;
    }

    /**
     * Adjusts the filter controls
     * 
     * @param cdi
     *            the common display item
     */
    public void adjustFilter(CommonDisplayItem cdi) {
        // The first instanceof test that matches picks the branch, so a node matching an earlier
        // test never reaches a later one. The conversation-tab rules at the end then apply to the
        // same node.
        if ((cdi instanceof AllExportersNode) || (cdi instanceof TagNode)
                || (cdi instanceof UntaggedNode)) {
            // Exporter-level aggregates hide the grouping row on the exporter tab. In this branch
            // every other tab, the interface tab included, keeps its rows as they are.
            if (tabInfo == TabInfo.EXPORTER) {
                setRadioButtonsVisible(groupByBtns, false);
            } else if (tabInfo == TabInfo.INTERFACE) {
            }
        } else if (cdi instanceof AllUsersNode) {
            // On the user tab the grouping row reappears, with button 0 selected and relabelled
            // upload/download.
            if (tabInfo == TabInfo.USER) {
                setRadioButtonsVisible(groupByBtns, true);
                setUploadDownloadText();
            }
        } else if (cdi instanceof ExporterNode) {
            // For a single exporter on the host, AS and service tabs, both summarize rows are
            // hidden. If two buttons remain, Out/In is removed and the remaining button is
            // selected without firing. The last else branch checks for this one-button state to
            // rebuild the row.
            if (tabInfo == TabInfo.AS || tabInfo == TabInfo.HOST
                    || tabInfo == TabInfo.SERVICE) {
                setRadioButtonsVisible(summarizeByInOutBtns, false);
                setRadioButtonsVisible(summarizeBySrcDstBtns, false);
                if (groupByBtns.getItemCount() == 2) {
                    groupByBtns.removeButton(FlowMessages.instance
                            .mainPanelButtonOutIn());
                    groupByBtns.setSelected(0, true, false);
                }
            } else if (tabInfo != TabInfo.INTERFACE) {
                // Other tabs, except the interface tab, hide the grouping row. On the conversation
                // tab the block below shows it again and calls setTotalText.
                setRadioButtonsVisible(groupByBtns, false);
            }
        } else if (cdi instanceof UserNameNode) {
            // Protocol, QoS and conversation tabs keep their summarize rows. On other tabs both
            // rows are hidden, which does nothing where they were never built.
            if (tabInfo == TabInfo.PROTOCOL || tabInfo == TabInfo.QOS
                    || tabInfo == TabInfo.CONVERSATION) {
                // the summarize controls stay as they are
            } else {
                setRadioButtonsVisible(summarizeByInOutBtns, false);
                setRadioButtonsVisible(summarizeBySrcDstBtns, false);
            }
            // Out/In is dropped from a two-button row on any tab, and then button 0 is selected
            // and relabelled. For example, on the host tab Src/Dst becomes the upload/download
            // button, which getGroupByProperties maps to SRC. getFieldSelectors then finds the
            // out/in row hidden and adds no summarizing.
            if (groupByBtns.getItemCount() == 2) {
                groupByBtns.removeButton(FlowMessages.instance
                        .mainPanelButtonOutIn());
            }
            setUploadDownloadText();
        } else if (cdi instanceof UserDomainNode) {
            if (tabInfo == TabInfo.USER) {
                setRadioButtonsVisible(groupByBtns, true);
                setUploadDownloadText();
            }
        } else {
            // Any other node restores the host, AS and service row. A single remaining button,
            // left by an exporter or user-name node, is removed by its Src/Dst label. The row is
            // then rebuilt as Out/In followed by Src/Dst, with Out/In selected without firing.
            if (tabInfo == TabInfo.AS || tabInfo == TabInfo.HOST
                    || tabInfo == TabInfo.SERVICE) {
                if (groupByBtns.getItemCount() == 1) {
                    groupByBtns.removeButton(FlowMessages.instance
                            .mainPanelButtonSrcDst());
                    groupByBtns.addButton(FlowMessages.instance
                            .mainPanelButtonOutIn());
                    groupByBtns.addButton(FlowMessages.instance
                            .mainPanelButtonSrcDst());
                    groupByBtns.setSelected(0, true, false);
                }

                // setSelected with a false flag fires no handler, so the summarize rows are set
                // here the same way the grouping handler sets them.
                if (groupByBtns.getSelectedText().equals(
                        FlowMessages.instance.mainPanelButtonOutIn())) {
                    setRadioButtonsVisible(summarizeBySrcDstBtns, true);
                    setRadioButtonsVisible(summarizeByInOutBtns, false);
                } else {
                    setRadioButtonsVisible(summarizeByInOutBtns, true);
                    setRadioButtonsVisible(summarizeBySrcDstBtns, false);
                }
            }
            // In this branch the grouping row is shown on every tab, even if an earlier call hid
            // it.
            setRadioButtonsVisible(groupByBtns, true);
        }
        // Conversation-tab rules run after the generic branches and can override what they did.
        if (tabInfo == TabInfo.CONVERSATION) {
            // Pattern and subnet nodes lose the initiator/responder button, found by its
            // GroupByType title, when more than one button remains. Button 0 is then selected
            // without firing.
            if ((cdi instanceof PatternNode) || (cdi instanceof SubnetSetNode)
                    || (cdi instanceof SubnetNode)) {
                if (groupByBtns.getItemCount() > 1) {
                    groupByBtns.removeButton(GroupByType.InitiatorResponder
                            .getTitle());
                }
                groupByBtns.setSelected(0, true, false);
                setRadioButtonsVisible(groupByBtns, true);
            } else {
                setRadioButtonsVisible(groupByBtns, true);
            }
            // For an interface node the row is rebuilt as Out/In followed by Ini/Res. A Total
            // button from setTotalText and the Ini/Res button are removed by label first. Ini/Res
            // is then selected with the flag true, so the grouping listener runs. Any exception in
            // these steps is caught, and the row stays as far as it got.
            if (cdi instanceof InterfaceNode) {
                try {
                    groupByBtns.removeButton(FlowMessages.instance
                            .mainPanelButtonTotal());
                    groupByBtns.removeButton(FlowMessages.instance
                            .mainPanelButtonIniRes());

                    groupByBtns.addButton(FlowMessages.instance
                            .mainPanelButtonOutIn());
                    groupByBtns.addButton(FlowMessages.instance
                            .mainPanelButtonIniRes());
                    groupByBtns.setSelected(1, true, true);
                } catch (Exception e) {
                }

            }

            // A single exporter on the conversation tab turns button 0 into Total.
            if (cdi instanceof ExporterNode) {
                setTotalText();
            }
        }
    }

    /**
     * Adjusts the total text
     */
    private void setTotalText() {
        // Only the first call forces button 0 to be selected; later calls relabel it and keep
        // whatever is already selected.
        if (!isTotalButtonSet) {
            groupByBtns.setSelected(0, true, false);
        }

        // Button 0 keeps its place but now reads Total, which getGroupByProperties maps to TOTAL.
        // It is sized from the second grouping label, at 8 px per character.
        groupByBtns.getButton(0).setText(
                FlowMessages.instance.mainPanelButtonTotal());
        groupByBtns.getButton(0).setWidth((groupByTextsLength * 8) + "px");
        isTotalButtonSet = true;
    }

    /**
     * Adjusts the upload download text
     */
    private void setUploadDownloadText() {
        // Button 0 is selected without firing before it is relabelled. getGroupByProperties does
        // not match the new label and returns SRC.
        groupByBtns.setSelected(0, true, false);
        // to set the upload download text
        groupByBtns.getButton(0).setText(
                FlowMessages.instance.mainPanelButtonUploadDownload());
        // to set the proper width

        groupByBtns.setWidth("120px");
        // Both the row and button 0 become 120 px wide. The layout slot for button 0 is placed at
        // left 0 with width 120 so it fills the narrowed row.
        groupByBtns.getButton(0).setWidth("120px");
        groupByBtns.setWidgetLeftWidth(groupByBtns.getButton(0), 0,
                com.google.gwt.dom.client.Style.Unit.PX, 120,
                com.google.gwt.dom.client.Style.Unit.PX);
    }

    /**
     * Adds the value change handler
     * 
     * @param handler
     *            the value change handler
     */
    public void addValueChangeHandler(FilterValueChange handler) {
        // Only one listener is kept: a second call replaces the first, and null stops
        // notifications because every caller checks for null.
        this.handler = handler;
    }

    /**
     * Adds the report request handler
     * 
     * @param handler
     *            the report request handler
     */
    public void addReportRequestHandler(ReportRequestHandler handler) {
        // The same single-slot rule as addValueChangeHandler applies, here for the export and
        // schedule menu items.
        this.reportHandler = handler;
    }

    /**
     * Gets the field selectors(group by)
     * 
     * @return the field selectors
     */
    public FieldSelectors getFieldSelectors() {
        // The content comes from the content row's index. Grouping and summarizing are added only
        // while the grouping row is visible. A grouping other than SRC takes its summarizing from
        // the src/dst row, and SRC takes it from the out/in row, which matches the row the
        // grouping handler shows. For example, on the host tab Src/Dst with Out selected gives
        // grouping SRC and summarizing OUT. Conversation Ini/Res gives INI with no summarizing.
        FieldSelectors selectors = new FieldSelectors();
        selectors.setContent(Content.values()[contentTypeBtns
                .getSelectedIndex()]);
        Selector groupBy = getGroupByProperties();
        if (groupBy != null) {
            selectors.setGrouping(groupBy);
            if (groupBy != Selector.SRC) {
                if (summarizeBySrcDstBtns != null) {
                    List<Selector> summarizes =
                            getSummazeBySrcDstProperties(summarizeBySrcDstBtns
                                    .getSelectedIndex());

                    for (Selector sel : summarizes) {
                        selectors.addSummarizing(sel);
                    }
                }
            } else {
                if (groupBy != Selector.IN) {
                    if (summarizeByInOutBtns != null) {
                        List<Selector> summarizes =
                                getSummazeByInOutProperties(summarizeByInOutBtns
                                        .getSelectedIndex());
                        for (Selector sel : summarizes) {
                            selectors.addSummarizing(sel);
                        }
                    }
                }
            }
        }

        return selectors;
    }

    /**
     * Gets the chart type
     * 
     * @return the chart type
     */
    public ChartType getChartType() {
        // This is an index-to-ordinal lookup, so the chart row order, Throughput then Volume, must
        // follow ChartType.
        return ChartType.values()[chartTypeBtns.getSelectedIndex()];
    }

    /**
     * Sets the content
     * 
     * @param content
     *            the content
     */
    public void setContent(Content content) {
        // This selects the content entry at the enum ordinal, the reverse of getContent.
        contentTypeBtns.setSelectedIndex(content.ordinal());
    }

    /**
     * Sets the content
     * 
     * @param content
     *            the content
     * @param fireEvent
     *            the fire event
     */
    public void setContent(Content content, boolean fireEvent) {
        // With fireEvent true, the content handler also stores the value in ViewParameters.
        contentTypeBtns.setSelected(content.ordinal(), true, fireEvent);
    }

    /**
     * Sets the chart type
     * 
     * @param chartType
     *            the chart type
     */
    public void setChartType(ChartType chartType) {
        // This fires by default, so the chart handler relabels the first content button and
        // updates ViewParameters.
        setChartType(chartType, true);
    }

    /**
     * Sets the chart type
     * 
     * @param chartType
     *            the chart type
     * @param fireEvent
     *            the fire event
     */
    public void setChartType(ChartType chartType, boolean fireEvent) {
        // With fireEvent false only the selection moves; the Bits/Bytes label and ViewParameters
        // stay as they were.
        chartTypeBtns.setSelected(chartType.ordinal(), true, fireEvent);
    }

    /**
     * Gets the content
     * 
     * @return the content
     */
    public Content getContent() {
        // This reads the index, not the label, so the Bits/Bytes relabel does not change the
        // result.
        return Content.values()[contentTypeBtns.getSelectedIndex()];
    }

    /**
     * Sets the radio visible
     * 
     * @param w
     *            the widget
     * @param visible
     *            the visible state
     */
    private void setRadioButtonsVisible(Widget w, boolean visible) {
        // the summarize buttons exist only on some tabs
        if (w == null) {
            return;
        }
        // Showing sets inline-block, the display every row gets when it is built, so a shown row
        // stays in line with the others. Hiding sets none, which isVisible reports as hidden.
        w.getElement()
                .getStyle()
                .setDisplay(visible ? com.google.gwt.dom.client.Style.Display.INLINE_BLOCK
                        : com.google.gwt.dom.client.Style.Display.NONE);
    }

    /**
     * There is nothing to resize; this method only fulfils RequiresResize.
     */
    @Override
    public void onResize() {
    }

}
