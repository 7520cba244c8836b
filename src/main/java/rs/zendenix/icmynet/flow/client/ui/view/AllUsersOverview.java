/*
 * Shows a single users tab, drawn with an area chart, inside a tab panel for the all-users
 * overview. The constructor builds the panel and the tab before UiBinder binds the template, then
 * reports each tab selection's TabInfo to the shared ViewParameters. selectContentType and
 * selectTab turn a TabInfo into a panel index through tabIndexMap, and the fireEvent field carries
 * the caller's notification choice into the selection handler.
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

import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.wrappers.TabWrapper;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class AllUsersOverview extends Composite implements RequiresActivate, ProvidesResize, RequiresResize {

	private static AllUsersOverviewUiBinder uiBinder = GWT.create(AllUsersOverviewUiBinder.class);
	interface AllUsersOverviewUiBinder extends UiBinder<Widget, AllUsersOverview>  { }
	
	/**
	 * provided = true makes UiBinder use the instances assigned in the constructor, so both fields
	 * must be set before createAndBindUi runs.
	 */
	@UiField(provided = true)
	AdvancedTabPanel overviewPanel;
	@UiField(provided = true)
	TabWrapper usersTab;

	/**
	 * Read by the selection handler and reset to true after each selection, so only a selection
	 * made inside selectContentType can pass false.
	 */
	private boolean fireEvent = true;
	
	/**
	 * Maps a TabInfo to its panel position; only USER at index 0 is registered, so no other
	 * TabInfo has an index here.
	 */
	private Map<TabInfo, Integer> tabIndexMap = new HashMap<TabInfo, Integer>();

	public AllUsersOverview() {
		overviewPanel = new AdvancedTabPanel(40d, Style.Unit.PX, false, false);
		
		ShowParameters shp = new ShowParameters();
		shp.setViewInfo(ViewInfo.ALL_USERS_OVERVIEW);
		shp.setTabInfo(TabInfo.USER);
		shp.setTimeframe(Framework.getState().getTimeframe());
		usersTab = new TabWrapper(shp);
		usersTab.setChartRendrer(new AreaRenderer(false, true));
		usersTab.setSingleSelectable(false);
		tabIndexMap.put(TabInfo.USER, 0);
		
		initWidget(uiBinder.createAndBindUi(this));

		overviewPanel.setAnimationDuration(0);
		overviewPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				TabWrapper tw = (TabWrapper) overviewPanel.getAdvancedTabWidget(event.getSelectedItem());
				ViewParameters.getInstance().setTabInfoForViewInfo(tw.getShowParameters().getTabInfo(), ViewInfo.ALL_USERS_OVERVIEW, fireEvent);
				fireEvent = true;
			}
		});
	}
	
	public void selectContentType(TabInfo tabInfo, final Content content, boolean fireEvent) {
		Widget widget = overviewPanel.getWidget(tabIndexMap.get(tabInfo));
		if (widget instanceof TabWrapper) {
			TabWrapper selectedTabWrapper = (TabWrapper) widget;
			// The filter is changed with false as its flag, whatever the caller passed; the
			// caller's fireEvent only reaches the tab selection below.
			selectedTabWrapper.selectFilterContentType(content, false);
			// Holds the caller's flag just for the duration of selectTab, whose selection handler
			// reads it; restoring true keeps later selections passing true.
			this.fireEvent = fireEvent;
			selectTab(tabInfo);
			this.fireEvent = true;
		}
	}
	
	public void selectTab(TabInfo tabInfo) {
		overviewPanel.selectAdvancedTab(tabIndexMap.get(tabInfo));
	}

	@Override
	public void onResize() {
		overviewPanel.onResize();
	}

	@Override
	public void activate() {
	}
}
