/*
 * Shows exporter and interface tabs in a tab panel for the exporter overview. Both tabs are built
 * from their own ShowParameters and registered in tabIndexMap before UiBinder binds the template;
 * each tab selection is then reported to the shared ViewParameters. After construction a deferred
 * command loads the exporter tab. selectContentType applies a content filter to a tab and selects
 * it, with the fireEvent field carrying the caller's notification choice into the selection
 * handler.
 */
package rs.zendenix.icmynet.flow.client.ui.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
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

public class ExporterOverview extends Composite implements RequiresActivate, ProvidesResize, RequiresResize {

	private static ExporterOverviewUiBinder uiBinder = GWT.create(ExporterOverviewUiBinder.class);
	interface ExporterOverviewUiBinder extends UiBinder<Widget, ExporterOverview>  { }
	
	@UiField(provided = true)
	AdvancedTabPanel overviewPanel;
	@UiField(provided = true)
	TabWrapper exporterTab;
	@UiField(provided = true)
	TabWrapper interfaceTab;
	
	private boolean fireEvent = true;
	
	/**
	 * Holds EXPORTER at 0 and INTERFACE at 1; these must match the order of the tabs in the panel,
	 * because selectTab and selectContentType use them as panel positions.
	 */
	private Map<TabInfo, Integer> tabIndexMap = new HashMap<TabInfo, Integer>();
	
	public ExporterOverview() {
		overviewPanel = new AdvancedTabPanel(40d, Style.Unit.PX, false, false);
		
		ShowParameters shp = new ShowParameters();
		shp.setViewInfo(ViewInfo.EXPORTER_OVERVIEW);
		shp.setTabInfo(TabInfo.EXPORTER);
		shp.setTimeframe(Framework.getState().getTimeframe());
		exporterTab = new TabWrapper(shp);
		exporterTab.setChartRendrer(new AreaRenderer(false, true));
		exporterTab.setSingleSelectable(false);
		tabIndexMap.put(TabInfo.EXPORTER, 0);
		
		shp = new ShowParameters();
		shp.setViewInfo(ViewInfo.EXPORTER_OVERVIEW);
		shp.setTabInfo(TabInfo.INTERFACE);
		shp.setTimeframe(Framework.getState().getTimeframe());
		interfaceTab = new TabWrapper(shp);
		interfaceTab.setChartRendrer(new AreaRenderer(false, true));
		interfaceTab.setSingleSelectable(false);
		tabIndexMap.put(TabInfo.INTERFACE, 1);
		
		initWidget(uiBinder.createAndBindUi(this));

		overviewPanel.setAnimationDuration(0);
		overviewPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				TabWrapper tw = (TabWrapper) overviewPanel.getAdvancedTabWidget(event.getSelectedItem());
				ViewParameters.getInstance().setTabInfoForViewInfo(tw.getShowParameters().getTabInfo(), ViewInfo.EXPORTER_OVERVIEW, fireEvent);
				fireEvent = true;
			}
		});
		
		// Deferred until the current browser event finishes, so loading starts after construction
		// and binding; only the exporter tab is loaded here.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			
			@Override
			public void execute() {
				exporterTab.load();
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
			// Holds the caller's flag only while selectTab runs, whose selection handler reads it;
			// restoring true keeps later selections passing true.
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
