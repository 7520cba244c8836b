/*
 * Builds the tabbed navigation widget for the user mapping view, with one overview tab and six
 * data tabs created in the constructor before UiBinder binds the template. Tabs are registered in
 * tabIndexMap in creation order, so the same TabInfo can have a different index here than in the
 * pattern view. The select methods turn a TabInfo into that index. After binding, a selection
 * handler reports each chosen tab to the shared ViewParameters singleton, passing the fireEvent
 * flag that selectContentType can turn off for one switch.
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
import rs.zendenix.icmynet.flow.client.ui.overview.OverviewTab;
import rs.zendenix.icmynet.flow.client.ui.wrappers.TabWrapper;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.commons.tab.CustomTabHeader;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * Shows a Composite which is used a navigation point for
 * different views inside the NetFlow module
 */
public class UserMappingView extends Composite implements RequiresResize, ProvidesResize, RequiresActivate {

    /**
     * GWT deferred binding creates this once, and all instances of this view share it.
     */
    private static UserMappingViewUiBinder uiBinder = GWT.create(UserMappingViewUiBinder.class);

    interface UserMappingViewUiBinder extends UiBinder<Widget, UserMappingView> {}

    /**
     * Provided fields must be assigned in the constructor before createAndBindUi, since the binder
     * uses these instances.
     */
    @UiField(provided = true)
    AdvancedTabPanel userMappingTabPanel;

    @UiField(provided = true)
    OverviewTab overviewTab;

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
     * Creates and binds a {@link UserMappingView} widget.
     */
    public UserMappingView() {

        userMappingTabPanel = new AdvancedTabPanel(40.0, Style.Unit.PX, false, false);

        overviewTab = new OverviewTab(ViewInfo.USER_MAPPING_VIEW);
        // NEW_OVERVIEW is registered first and maps to index 0; unlike the pattern view, there is
        // no subnet tab and no OverviewTabWrapper here.
        createMappingFor(TabInfo.NEW_OVERVIEW);
        newFeatureOverviewHeader = new CustomTabHeader(FlowMessages.instance.Overview(), false);
        // Users with the showcase privilege get an extra CSS class on the overview header.
        if (Framework.getUserPrivileges().isShowCase()) {
            newFeatureOverviewHeader.getElement().addClassName("new-feature-announce");
        }
        // Indices follow call order: HOST 1, CONVERSATION 2, SERVICE 3, PROTOCOL 4, QOS 5, AS 6.
        // HOST therefore sits one position earlier than in the pattern view.
        hostTab = createTab(TabInfo.HOST);
        conversationTab = createTab(TabInfo.CONVERSATION);
        serviceTab = createTab(TabInfo.SERVICE);
        protocolTab = createTab(TabInfo.PROTOCOL);
        qosTab = createTab(TabInfo.QOS);
        asTab = createTab(TabInfo.AS);

        initWidget(uiBinder.createAndBindUi(this));
        // A zero duration switches tabs without animation.
        userMappingTabPanel.setAnimationDuration(0);

        // The selection handler is attached only after the panel has been bound.
        bindTabSelectionHandler();
    }

    private void bindTabSelectionHandler() {
        userMappingTabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // Only two widget types are recognised here, TabWrapper and OverviewTab, and any
                // other widget is ignored; fireEvent is read at selection time, so a programmatic
                // switch can suppress the event.
                Object widget = userMappingTabPanel.getAdvancedTabWidget(event.getSelectedItem());
                if (widget instanceof TabWrapper) {
                    TabWrapper tabWrapper = (TabWrapper) widget;
                    ViewParameters.getInstance().setTabInfoForViewInfo(tabWrapper.getShowParameters().getTabInfo()
                            , ViewInfo.USER_MAPPING_VIEW, fireEvent);
                }
                if (widget instanceof OverviewTab) {
                    ViewParameters.getInstance().setTabInfoForViewInfo(TabInfo.NEW_OVERVIEW, ViewInfo.USER_MAPPING_VIEW, fireEvent);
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
        // The current map size becomes the next index, so indices run 0 to 6 in call order; a
        // repeated TabInfo would overwrite its earlier entry.
        tabIndexMap.put(tabInfo, tabIndexMap.size());
    }

    /**
     * Creates a tab with given tabInfo
     *
     * @param tabInfo
     * @return the created tab
     */
    public TabWrapper createTab(TabInfo tabInfo) {

        // The parameters tie the tab to the user mapping view and take the framework's timeframe
        // as it stands when the tab is created.
        ShowParameters shp = new ShowParameters();
        shp.setViewInfo(ViewInfo.USER_MAPPING_VIEW);
        shp.setTabInfo(tabInfo);
        shp.setTimeframe(Framework.getState().getTimeframe());

        createMappingFor(tabInfo);

        return new TabWrapper(shp);
    }

    /**
     * Selects tab in tab panel which has given tabInfo
     *
     * @param tabInfo which is associated with index number
     */
    public void selectTab(TabInfo tabInfo) {
        // tabInfo must be registered here; SUBNET and OVERVIEW are not, and an unmapped key gives
        // null, which fails when unboxed.
        userMappingTabPanel.selectAdvancedTab(tabIndexMap.get(tabInfo));
    }

    /**
     * Selects row inside the tab associated with given tabInfo
     *
     * @param key of the row which should be selected
     */
    public void selectTableRow(TabInfo tabInfo, String key) {
        Widget widget = userMappingTabPanel.getWidget(tabIndexMap.get(tabInfo));

        if (widget instanceof TabWrapper) {
            TabWrapper selectedTabWrapper = (TabWrapper) widget;
            // The same key goes first to tryAgainAfterLoad and then to the immediate
            // findAndSelectRow search.
            selectedTabWrapper.tryAgainAfterLoad(key);
            selectedTabWrapper.findAndSelectRow(key);
        }
    }

    /**
     * Sets the filter content on a TabWrapper and then switches to the tab, also when the tab is
     * the OverviewTab; other widgets are ignored entirely.
     */
    public void selectContentType(TabInfo tabInfo, Content content, boolean fireEvent) {

        Widget widget = userMappingTabPanel.getWidget(tabIndexMap.get(tabInfo));
        boolean isTabWrapperInstance = widget instanceof TabWrapper;

        if(isTabWrapperInstance) {
            TabWrapper selectedTabWrapper = (TabWrapper) widget;
            selectedTabWrapper.selectFilterContentType(content, fireEvent);
        }

        if (isTabWrapperInstance || widget instanceof OverviewTab) {
            // The caller's flag is passed to the selection handler for this one switch, then true
            // is restored so later user selections fire events again; this works only if the
            // handler runs inside selectTab.
            this.fireEvent = fireEvent;
            selectTab(tabInfo);
            this.fireEvent = true;
        }
    }

    /**
     * resize tab panel
     */
    @Override
    public void onResize() {
        userMappingTabPanel.onResize();
    }

    @Override
    public void activate() {

    }

    /**
     * @return the tab index map for user mapping view
     */
    public Map<TabInfo, Integer> getTabIndexMap() {
        // Returns the live map, not a copy, so changes by callers affect every later tab lookup in
        // this view.
        return  tabIndexMap;
    }
}
