/*
 * Shows a single users tab, drawn with a stacked area chart, inside a tab panel for the
 * user-domain overview. The tab is created before UiBinder binds the template, and each tab
 * selection is reported to the shared ViewParameters under USER_DOMAIN_OVERVIEW. Unlike the
 * all-users view it keeps no TabInfo-to-index map and offers no method to select a tab or content
 * type from outside.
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

import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.wrappers.TabWrapper;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class DomainUsersOverview extends Composite implements RequiresActivate, ProvidesResize, RequiresResize {

	private static DomainUsersOverviewUiBinder uiBinder = GWT.create(DomainUsersOverviewUiBinder.class);
	interface DomainUsersOverviewUiBinder extends UiBinder<Widget, DomainUsersOverview>  { }
	
	@UiField(provided = true)
	AdvancedTabPanel overviewPanel;
	@UiField(provided = true)
	TabWrapper usersTab;

	/**
	 * Passed to ViewParameters on each selection and reset to true afterwards; nothing in this
	 * class sets it to false, so the handler always passes true.
	 */
	private boolean fireEvent = true;

	/**
	 * The panel and usersTab must exist before createAndBindUi because both are provided fields
	 * that UiBinder uses as they are.
	 */
	public DomainUsersOverview() {
		overviewPanel = new AdvancedTabPanel(40d, Style.Unit.PX, false, false);
		
		ShowParameters shp = new ShowParameters();
		shp.setViewInfo(ViewInfo.USER_DOMAIN_OVERVIEW);
		shp.setTabInfo(TabInfo.USER);
		shp.setTimeframe(Framework.getState().getTimeframe());
		usersTab = new TabWrapper(shp);
		usersTab.setChartRendrer(new StackAreaRenderer(false, true));
		usersTab.setSingleSelectable(false);
		
		initWidget(uiBinder.createAndBindUi(this));

		overviewPanel.setAnimationDuration(0);
		overviewPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				TabWrapper tw = (TabWrapper) overviewPanel.getAdvancedTabWidget(event.getSelectedItem());
				ViewParameters.getInstance().setTabInfoForViewInfo(tw.getShowParameters().getTabInfo(), ViewInfo.USER_DOMAIN_OVERVIEW, fireEvent);
				fireEvent = true;
			}
		});
	}
	/**
	 * Forwards resizes to the tab panel so its tabs can lay themselves out again.
	 */
	@Override
	public void onResize() {
		overviewPanel.onResize();
	}
	@Override
	public void activate() {
	}
}
