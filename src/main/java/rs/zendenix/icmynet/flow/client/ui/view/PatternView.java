/*
 * Builds the tabbed navigation widget for the pattern view, with one overview tab, seven data tabs
 * and an overview wrapper, all created in the constructor before UiBinder binds the template. Each
 * tab's TabInfo is stored in tabIndexMap with a position equal to its order of registration. The
 * public select methods turn a TabInfo into that position to switch tabs or to pass row, filter
 * and grouping choices to the tab widget. When the panel's selection changes, a handler reports
 * the chosen TabInfo to the shared ViewParameters singleton, passing the fireEvent flag that
 * selectContentType can turn off for one switch.
 */
package rs.zendenix.icmynet.flow.client.ui.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.OverviewSelectEvent;
import rs.zendenix.icmynet.flow.client.ui.overview.OverviewTab;
import rs.zendenix.icmynet.flow.client.ui.wrappers.FilterWrapper;
import rs.zendenix.icmynet.flow.client.ui.wrappers.OverviewTabWrapper;
import rs.zendenix.icmynet.flow.client.ui.wrappers.TabWrapper;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.commons.tab.CustomTabHeader;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * Shows a Composite which is used a navigation point for
 * different views inside the NetFlow module
 */
public class PatternView extends Composite implements RequiresResize, ProvidesResize, RequiresActivate {

    private static PatternViewUiBinder uiBinder = GWT.create(PatternViewUiBinder.class);

    interface PatternViewUiBinder extends UiBinder<Widget, PatternView> {
    }

    /**
     * Every provided field must be assigned in the constructor before createAndBindUi runs,
     * because the binder uses these instances instead of creating its own.
     */
    @UiField(provided = true)
    AdvancedTabPanel patternTabPanel;

    @UiField(provided = true)
    OverviewTabWrapper overviewTab;

    @UiField(provided = true)
    TabWrapper subnetTab;

    @UiField(provided = true)
    TabWrapper hostTab;

    @UiField(provided = true)
    TabWrapper conversationTab;

    @UiField(provided = true)
    TabWrapper serviceTab;

    @UiField(provided = true)
    TabWrapper protocolTab;

    @UiField(provided = true)
    TabWrapper qosTab;

    @UiField(provided = true)
    TabWrapper asTab;

    @UiField(provided = true)
    OverviewTab newOverviewTab;

    @UiField(provided = true)
    CustomTabHeader newFeatureOverviewHeader;

    /**
     * This map's purpose is to connect tabInfo with index inside tab panel
     */
    private Map<TabInfo, Integer> tabIndexMap = new HashMap<TabInfo, Integer>();

    /**
     * Indicates if change tab table should fire event
     */
    private boolean fireEvent = true;

    /**
     * Creates and binds a {@link rs.zendenix.icmynet.flow.client.ui.view.PatternView} widget.
     */
    public PatternView() {
        patternTabPanel = new AdvancedTabPanel(40.0, Style.Unit.PX, false, false);

        newOverviewTab = new OverviewTab(ViewInfo.PATTERN_VIEW);
        // Registered first, so NEW_OVERVIEW maps to index 0; each later createMappingFor or
        // createTab call takes the next index, which must match the tab order in the template.
        createMappingFor(TabInfo.NEW_OVERVIEW);
        newFeatureOverviewHeader = new CustomTabHeader(FlowMessages.instance.Overview(), false);
        // Users with the showcase privilege get an extra CSS class on the overview header.
        if (Framework.getUserPrivileges().isShowCase()) {
            newFeatureOverviewHeader.getElement().addClassName("new-feature-announce");
        }
        // createTab registers the mapping as a side effect, so the order of these calls fixes the
        // indices: SUBNET 1, HOST 2, CONVERSATION 3, SERVICE 4, PROTOCOL 5, QOS 6, AS 7.
        subnetTab = createTab(TabInfo.SUBNET);
        // Only the subnet tab is made not single-selectable; the others keep the TabWrapper
        // default.
        subnetTab.setSingleSelectable(false);
        hostTab = createTab(TabInfo.HOST);
        conversationTab = createTab(TabInfo.CONVERSATION);
        serviceTab = createTab(TabInfo.SERVICE);
        protocolTab = createTab(TabInfo.PROTOCOL);
        qosTab = createTab(TabInfo.QOS);
        asTab = createTab(TabInfo.AS);

        // Registered last, so OVERVIEW maps to index 8.
        overviewTab = new OverviewTabWrapper(ViewInfo.PATTERN_VIEW);
        createMappingFor(TabInfo.OVERVIEW);

        // Binding has to come after every provided field above has been set.
        initWidget(uiBinder.createAndBindUi(this));

        // A zero duration switches tabs without animation.
        patternTabPanel.setAnimationDuration(0);
        patternTabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // Maps the selected widget back to a TabInfo by its type: a data tab reads it from
                // its own ShowParameters, the two overview types use fixed constants, and any
                // other widget is ignored. The fireEvent field is read at this moment, so
                // selectContentType can suppress the event for a switch it starts.
                Object tab = patternTabPanel.getAdvancedTabWidget(event.getSelectedItem());
                if (tab instanceof TabWrapper) {
                    TabWrapper tw = (TabWrapper) tab;
                    ViewParameters.getInstance().setTabInfoForViewInfo(tw.getShowParameters().getTabInfo()
                            , ViewInfo.PATTERN_VIEW, fireEvent);
                }
                if (tab instanceof OverviewTabWrapper) {
                    ViewParameters.getInstance().setTabInfoForViewInfo(TabInfo.OVERVIEW, ViewInfo.PATTERN_VIEW, fireEvent);
                }
                if (tab instanceof OverviewTab) {
                    ViewParameters.getInstance().setTabInfoForViewInfo(TabInfo.NEW_OVERVIEW, ViewInfo.PATTERN_VIEW, fireEvent);
                }
            }
        });

        Framework.addEventHandler(OverviewSelectEvent.TYPE, new OverviewSelectEvent.Handler() {

            @Override
            public void onSelect(ViewInfo viewInfo, TabInfo tabInfo, Content content, CommonDisplayItem cdi) {
                // Only events addressed to the pattern view are handled.
                if (viewInfo == ViewInfo.PATTERN_VIEW) {
                    // tab panel index is the TabInfo ordinal shifted by two
                    int index = tabInfo.ordinal() - 2;
                    // This index comes from the enum position, not from tabIndexMap, so it matches
                    // the map only while TabInfo declares these constants in tab order; the cast
                    // requires the index to land on a TabWrapper, not on an overview tab.
                    TabWrapper tab = (TabWrapper) patternTabPanel.getAdvancedTabWidget(index);
                    patternTabPanel.selectAdvancedTab(index);
                    // The tab is selected first and only then receives the new content.
                    tab.setContent(content);
                }
            }
        });
    }

    /**
     * Method which maps index of tab inside tab panel to TabInfo enumeration
     *
     * @param tabInfo
     */
    private void createMappingFor(TabInfo tabInfo) {
        // The current map size becomes the next index, so indices are handed out 0, 1, 2 and
        // onward in call order; registering the same TabInfo twice overwrites its earlier index
        // and leaves a gap.
        tabIndexMap.put(tabInfo, tabIndexMap.size());
    }

    /**
     * Creates a tab with given tabInfo
     *
     * @param tabInfo
     * @return the created tab
     */
    public TabWrapper createTab(TabInfo tabInfo) {

        // Each tab gets its own parameters, tied to the pattern view, its TabInfo and the
        // timeframe held in the framework state when the tab is created.
        ShowParameters shp = new ShowParameters();
        shp.setViewInfo(ViewInfo.PATTERN_VIEW);
        shp.setTabInfo(tabInfo);
        shp.setTimeframe(Framework.getState().getTimeframe());

        // The index is registered here; the tab enters the panel later, through the template.
        createMappingFor(tabInfo);

        return new TabWrapper(shp);
    }

    /**
     * Selects tab in tab panel which has given tabInfo
     *
     * @param tabInfo which is associated with index number
     */
    public void selectTab(TabInfo tabInfo) {
        // tabInfo must be one of the registered constants; an unmapped one yields null, which
        // fails when unboxed to an int.
        patternTabPanel.selectAdvancedTab(tabIndexMap.get(tabInfo));
    }

    /**
     * Selects row inside the tab associated with given tabInfo
     *
     * @param key of the row which should be selected
     */
    public void selectTableRow(TabInfo tabInfo, String key) {
        // Only a TabWrapper takes part; for the overview tabs or any other widget the call does
        // nothing.
        Widget widget = patternTabPanel.getWidget(tabIndexMap.get(tabInfo));

        if (widget instanceof TabWrapper) {
            TabWrapper selectedTabWrapper = (TabWrapper) widget;
            // The same key goes first to tryAgainAfterLoad and then to the immediate
            // findAndSelectRow search.
            selectedTabWrapper.tryAgainAfterLoad(key);
            selectedTabWrapper.findAndSelectRow(key);
        }
    }

    /**
     * select chart filter option for given content
     *
     * @param tabInfo        (for structure specification)
     * @param content        (option to select)
     * @param fireEvent      (indicates if filter change should be propagated)
     */
    public void selectContentType(TabInfo tabInfo, Content content, boolean fireEvent) {
        // The filter is set only on a TabWrapper, but the tab switch below also covers the
        // OverviewTab.
        Widget widget = patternTabPanel.getWidget(tabIndexMap.get(tabInfo));
        boolean isTabWrapperInstance = widget instanceof TabWrapper;

        if (isTabWrapperInstance) {
            TabWrapper selectedTabWrapper = (TabWrapper) widget;
            selectedTabWrapper.selectFilterContentType(content, fireEvent);
        }

        if (isTabWrapperInstance || widget instanceof OverviewTab) {
            // The parameter shadows the field, so this. is needed. The flag takes effect only if
            // the selection handler runs while selectTab executes. It is then restored to true so
            // later user clicks fire events again.
            this.fireEvent = fireEvent;
            selectTab(tabInfo);
            this.fireEvent = true;
        }
    }

    public void selectGroupByButton(TabInfo tabInfo, FilterWrapper.GroupByType type) {
        // Group-by choices apply only to TabWrapper tabs; for any other widget the call does
        // nothing.
        Widget widget = patternTabPanel.getWidget(tabIndexMap.get(tabInfo));

        if (widget instanceof TabWrapper) {
            TabWrapper selectedTabWrapper = (TabWrapper) widget;
            selectedTabWrapper.selectGroupByButton(type);
        }
    }

    /**
     * resize tab panel
     */
    @Override
    public void onResize() {
        // The panel is the only child this composite resizes, so the call is forwarded to it.
        patternTabPanel.onResize();
    }

    @Override
    public void activate() {

    }

    /**
     * @return the tab index map for pattern view
     */
    public Map<TabInfo, Integer> getTabIndexMap() {
        // Returns the live map, not a copy, so callers that modify it change the lookups used by
        // the select methods.
        return  tabIndexMap;
    }
}
