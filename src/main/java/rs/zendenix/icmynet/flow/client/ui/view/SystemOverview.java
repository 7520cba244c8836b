/*
 * Builds a three-tab system view (packets, flows, performance) whose tab wrappers all share one
 * SystemDataLoader, and records each tab's index in tabIndexMap so tabs can later be selected by
 * TabInfo or by display text. The panel and the three wrappers are provided UiFields, so they must
 * all be assigned before initWidget binds the template. Selecting a tab stores that tab's TabInfo
 * in the ViewParameters singleton, then fires a TabClickEvent with the selected index through
 * Framework.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SystemDataLoader;
import rs.zendenix.icmynet.flow.client.ui.event.TabClickEvent;
import rs.zendenix.icmynet.flow.client.ui.wrappers.SystemChartWrapper;
import rs.zendenix.icmynet.flow.client.ui.wrappers.SystemTabWrapper;
import rs.zendenix.icmynet.flow.client.ui.wrappers.SystemTableWrapper;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * The Class SystemOverview represents a composite used to display several tabs with different charts and tables used in system overview.
 * 
 */
public class SystemOverview extends Composite implements RequiresActivate, ProvidesResize, RequiresResize {

	/** The ui binder. */
	private static SystemOverviewUiBinder uiBinder = GWT
			.create(SystemOverviewUiBinder.class);

	/**
	 * Ui binder interface for the composite.
	 */
	interface SystemOverviewUiBinder extends UiBinder<Widget, SystemOverview> {
	}

	/** The overview panel. */
	@UiField(provided = true)
	AdvancedTabPanel overviewPanel;

	/** The packets tab. */
	@UiField(provided = true)
	SystemTabWrapper packetsTab;

	/** The flows tab. */
	@UiField(provided = true)
	SystemTabWrapper flowsTab;

	/** The performance tab. */
	@UiField(provided = true)
	SystemTabWrapper performanceTab;

	/** The tab index map which contains the mapping between TabInfo and tab index used in WidgetCollection. */
	private Map<TabInfo, Integer> tabIndexMap;

	/** The system data loader shared by all SystemTabWrappers of this view.*/
	private SystemDataLoader sdl;

	/**
	 * Instantiates a new system overview.
	 */
	public SystemOverview() {
		overviewPanel = new AdvancedTabPanel(40.0, Style.Unit.PX, false, false);
		// A single loader instance is passed to every SystemTabWrapper below, so all three tabs
		// draw on the same loader.
		sdl = new SystemDataLoader();
		tabIndexMap = new HashMap<TabInfo, Integer>();

		// Each tab gets its own ShowParameters, tagged with this view, its TabInfo and the
		// framework timeframe as it stands at construction.
		ShowParameters showParameters = new ShowParameters();
		showParameters.setViewInfo(ViewInfo.SYSTEM_OVERVIEW);
		showParameters.setTabInfo(TabInfo.PACKETS);
		showParameters.setTimeframe(Framework.getState().getTimeframe());
		// The packets tab uses the constructor that takes a single SystemContent; the other two
		// tabs pass explicit chart and table lists.
		packetsTab = new SystemTabWrapper(showParameters, sdl, SystemContent.PACKETS);
		// These fixed indices 0, 1 and 2 are what setSelectedTab hands to selectAdvancedTab, so
		// they must match the order of the tabs in the panel.
		tabIndexMap.put(TabInfo.PACKETS, 0);

		showParameters = new ShowParameters();
		showParameters.setViewInfo(ViewInfo.SYSTEM_OVERVIEW);
		showParameters.setTabInfo(TabInfo.FLOWS);
		showParameters.setTimeframe(Framework.getState().getTimeframe());
		// The flows tab has one stacked-area chart and one table, both showing FLOWS content.
		List<SystemChartWrapper> chartList = new ArrayList<SystemChartWrapper>();
		chartList.add(new SystemChartWrapper(SystemContent.FLOWS, new StackAreaRenderer(
				false, true)));
		List<SystemTableWrapper> tableList = new ArrayList<SystemTableWrapper>();
		tableList.add(new SystemTableWrapper(FlowMessages.instance
				.mainPanelTableFlows(), SystemContent.FLOWS));
		flowsTab = new SystemTabWrapper(showParameters, sdl, chartList, tableList);
		tabIndexMap.put(TabInfo.FLOWS, 1);

		showParameters = new ShowParameters();
		showParameters.setViewInfo(ViewInfo.SYSTEM_OVERVIEW);
		showParameters.setTabInfo(TabInfo.PERFORMANCE);
		showParameters.setTimeframe(Framework.getState().getTimeframe());
		// New lists are created rather than cleared, because flowsTab was given the earlier list
		// objects and clearing them would also empty the flows tab's charts.
		chartList = new ArrayList<SystemChartWrapper>();
		// NODES and HEAP use the constructor without a renderer, WRITES gets an AreaRenderer, and
		// the table shows NODES only.
		chartList.add(new SystemChartWrapper(SystemContent.NODES));
		chartList.add(new SystemChartWrapper(SystemContent.WRITES, new AreaRenderer(false, true)));
		chartList.add(new SystemChartWrapper(SystemContent.HEAP));
		tableList = new ArrayList<SystemTableWrapper>();
		tableList.add(new SystemTableWrapper(FlowMessages.instance
				.mainPanelTableMetric(), SystemContent.NODES));
		performanceTab = new SystemTabWrapper(showParameters, sdl, chartList, tableList);
		tabIndexMap.put(TabInfo.PERFORMANCE, 2);

		// Binding happens only here, after every provided field has been assigned.
		initWidget(uiBinder.createAndBindUi(this));
		overviewPanel.setAnimationDuration(0); // disable animation of switching
		overviewPanel
				.addSelectionHandler(new SelectionHandler<Integer>() {

					@Override
					public void onSelection(
							SelectionEvent<Integer> event) {
						// The cast fails with a ClassCastException if any tab widget is not a
						// SystemTabWrapper.
						SystemTabWrapper tw = (SystemTabWrapper) overviewPanel
								.getAdvancedTabWidget(event
										.getSelectedItem());
						// The TabInfo is stored before the event fires, so the singleton already
						// holds the new tab when the event goes out.
						ViewParameters.getInstance()
								.setTabInfo(
										tw.getShowParameters()
												.getTabInfo());
						// The index comes from the panel's selected advanced tab, not from the
						// event's selected item.
						Framework.fireEvent(new TabClickEvent(
								overviewPanel
										.getAdvancedTabSelectedIndex()));
					}
				});
		// Index 0 makes the packets tab the initial selection.
		overviewPanel.selectTab(0, false);
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.user.client.ui.RequiresResize#onResize()
	 */
	@Override
	public void onResize() {
		overviewPanel.onResize();
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.view.commons.panel.RequiresActivate#activate()
	 */
	@Override
	public void activate() {

	}
	
	/**
	 * Select the tab whose title matches the display text of the specified CommonDisplayItem.
	 *
	 * @param cdi the common display item
	 */
	public void setSelectedTab(CommonDisplayItem cdi){
		// Matching uses the localized tab titles; for example, text equal to tabPanelFlows()
		// selects index 1, and text matching no title leaves the selection unchanged.
		if (cdi.getDisplayText().equals(FlowMessages.instance.tabPanelPackets())) {
			overviewPanel.selectAdvancedTab(tabIndexMap.get(TabInfo.PACKETS));
		} else if (cdi.getDisplayText().equals(FlowMessages.instance.tabPanelFlows())) {
			overviewPanel.selectAdvancedTab(tabIndexMap.get(TabInfo.FLOWS));
		} else if (cdi.getDisplayText().equals(FlowMessages.instance.tabPanelPerformance())) {
			overviewPanel.selectAdvancedTab(tabIndexMap.get(TabInfo.PERFORMANCE));
		}
	}
}
