/*
 * Builds the tabbed exporter view: an overview tab, a newer overview tab and seven data tabs, each
 * data tab a TabWrapper made by createTab. Every tab gets a panel position in tabIndexMap in
 * creation order, and the public selection methods turn a TabInfo into that position. Tab
 * selections go through one handler that reports the tab's TabInfo to the shared ViewParameters,
 * with the fireEvent field as its notification flag. An OverviewSelectEvent handler lets other
 * parts of the program select a data tab and set its content.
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
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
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

public class ExporterView extends Composite implements RequiresResize, ProvidesResize, RequiresActivate {

	private static ExporterViewUiBinder uiBinder = GWT.create(ExporterViewUiBinder.class);
	interface ExporterViewUiBinder extends UiBinder<Widget, ExporterView>  { }
	
	@UiField(provided = true)
	AdvancedTabPanel exporterTabPanel;
	@UiField(provided = true)
	OverviewTabWrapper overviewTab;
	@UiField(provided = true)
	TabWrapper interfaceTab;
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
    @UiField(provided = true)
	OverviewTab newOverviewTab;

    private boolean fireEvent = true;

	/**
	 * Filled by createMappingFor in call order: NEW_OVERVIEW 0, INTERFACE 1, HOST 2, CONVERSATION
	 * 3, SERVICE 4, PROTOCOL 5, QOS 6, AS 7, OVERVIEW 8; the constructor's call order must
	 * therefore match the tab order in the panel.
	 */
	private Map<TabInfo, Integer> tabIndexMap = new HashMap<TabInfo, Integer>();

	public ExporterView() {
		exporterTabPanel = new AdvancedTabPanel(40d, Style.Unit.PX, false, false);
        
		newOverviewTab = new OverviewTab(ViewInfo.EXPORTER_VIEW);
		createMappingFor(TabInfo.NEW_OVERVIEW);
        newFeatureOverviewHeader = new CustomTabHeader(FlowMessages.instance.Overview(), false);
        
        // Only users with the showcase privilege get the extra CSS class on the new overview
        // header.
        if(Framework.getUserPrivileges().isShowCase())
        	newFeatureOverviewHeader.getElement().addClassName("new-feature-announce");
        
        interfaceTab = createTab(TabInfo.INTERFACE);
        interfaceTab.setSingleSelectable(false);
        hostTab = createTab(TabInfo.HOST);
        conversationTab = createTab(TabInfo.CONVERSATION);
        serviceTab = createTab(TabInfo.SERVICE);
        protocolTab = createTab(TabInfo.PROTOCOL);
        qosTab = createTab(TabInfo.QOS);
        asTab = createTab(TabInfo.AS);
		overviewTab = new OverviewTabWrapper(ViewInfo.EXPORTER_VIEW);
		createMappingFor(TabInfo.OVERVIEW);

		initWidget(uiBinder.createAndBindUi(this));

		exporterTabPanel.setAnimationDuration(0);
		exporterTabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				// The panel holds three widget kinds: data tabs report their own TabInfo, while
				// the two overview kinds report fixed TabInfo values.
				Object tab = exporterTabPanel.getAdvancedTabWidget(event.getSelectedItem());
				if (tab instanceof TabWrapper) {
					TabWrapper tw = (TabWrapper) tab;
					ViewParameters.getInstance().setTabInfoForViewInfo(tw.getShowParameters().getTabInfo(), ViewInfo.EXPORTER_VIEW, fireEvent);
				}
				if (tab instanceof OverviewTabWrapper) {
					ViewParameters.getInstance().setTabInfoForViewInfo(TabInfo.OVERVIEW, ViewInfo.EXPORTER_VIEW, fireEvent);
				}
                if (tab instanceof OverviewTab) {
					ViewParameters.getInstance().setTabInfoForViewInfo(TabInfo.NEW_OVERVIEW, ViewInfo.EXPORTER_VIEW, fireEvent);
				}
				
			}
		});
		
		Framework.addEventHandler(OverviewSelectEvent.TYPE, new OverviewSelectEvent.Handler() {
			@Override
			public void onSelect(ViewInfo viewInfo, TabInfo tabInfo, Content content,
					CommonDisplayItem cdi) {
				if (viewInfo == ViewInfo.EXPORTER_VIEW) {
					// Turns the TabInfo ordinal into a panel position by subtracting 1 below
					// ordinal 4 and 2 from 4 upwards; for example ordinal 3 gives index 2 and
					// ordinal 5 gives index 3.
					int index = tabInfo.ordinal() - (tabInfo.ordinal() >= 4 ? 2 : 1);
					TabWrapper tab = (TabWrapper) exporterTabPanel.getAdvancedTabWidget(index);
					exporterTabPanel.selectAdvancedTab(index);
					tab.setContent(content);
				}
			}
		});
	}
	
	/**
	 * Uses the current map size as the next index; calling it again for a TabInfo already present
	 * moves that TabInfo to the size value, a later index.
	 */
	private void createMappingFor(TabInfo tabInfo) {
		tabIndexMap.put(tabInfo, tabIndexMap.size());
	}
	
	/**
	 * Builds a data tab with the exporter view and the current framework timeframe, and registers
	 * its index as a side effect, so call order matters.
	 */
	public TabWrapper createTab(TabInfo tabInfo) {
		ShowParameters shp = new ShowParameters();
		shp.setViewInfo(ViewInfo.EXPORTER_VIEW);
		shp.setTabInfo(tabInfo);
		shp.setTimeframe(Framework.getState().getTimeframe());
		createMappingFor(tabInfo);
		return new TabWrapper(shp);
	}

	/**
	 * Shows the interface tab only when the item is an ExporterNode. If that hides the selected
	 * tab, switches to the host tab with fireEvent false so the handler passes false, and returns
	 * true; otherwise returns false and leaves the selection alone.
	 */
	public boolean reDrawTabs(CommonDisplayItem cdi) {
		int currentTabIndex = exporterTabPanel.getAdvancedTabSelectedIndex();
		exporterTabPanel.setTabVisible(tabIndexMap.get(TabInfo.INTERFACE), cdi instanceof ExporterNode);
		if(!exporterTabPanel.getAdvancedTabHeader(currentTabIndex).isVisible()){
			fireEvent = false;
			exporterTabPanel.selectAdvancedTab(tabIndexMap.get(TabInfo.HOST));
			fireEvent = true;
			return true;
		}
		return false;
	}

	public void selectTab(TabInfo tabInfo) {
		exporterTabPanel.selectAdvancedTab(tabIndexMap.get(tabInfo));
	}

	public void selectTableRow(TabInfo tabInfo, String key) {
		Widget widget = exporterTabPanel.getWidget(tabIndexMap.get(tabInfo));
		if (widget instanceof TabWrapper) {
			TabWrapper selectedTabWrapper = (TabWrapper) widget;
			selectedTabWrapper.tryAgainAfterLoad(key);
			selectedTabWrapper.findAndSelectRow(key);
		}
	}
	
	public void selectContentType(TabInfo tabInfo, final Content content, boolean fireEvent) {
		Widget widget = exporterTabPanel.getWidget(tabIndexMap.get(tabInfo));
        boolean isTabWrapperInstance = widget instanceof TabWrapper;
		if (isTabWrapperInstance) {
		    TabWrapper selectedTabWrapper = (TabWrapper) widget;
            // Unlike the overview views, the caller's fireEvent goes to the tab's filter as well
            // as to the tab selection.
            selectedTabWrapper.selectFilterContentType(content, fireEvent);
		}
        // OverviewTab widgets get no filter change but are still selected; any other widget kind
        // is not selected.
        if (isTabWrapperInstance || widget instanceof OverviewTab) {
            this.fireEvent = fireEvent;
            selectTab(tabInfo);
            this.fireEvent = true;
        }
		
	}

	public void selectGroupByButton(TabInfo tabInfo, FilterWrapper.GroupByType type) {
			// Does nothing when the mapped widget is not a TabWrapper.
			Widget widget = exporterTabPanel.getWidget(tabIndexMap.get(tabInfo));
			if (widget instanceof TabWrapper) {
				TabWrapper selectedTabWrapper = (TabWrapper) widget;
				selectedTabWrapper.selectGroupByButton(type);
			}
	}

	@Override
	public void onResize() {
		exporterTabPanel.onResize();
	}
	@Override
	public void activate() {
	}
}
