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
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.tab.AdvancedTabPanel;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * The Class ExporterTagView represents a composite used to display several tabs with different charts and tables used in flow analysis.
 * 
 */
public class ExporterTagView extends Composite implements RequiresActivate,
		ProvidesResize, RequiresResize {

	/** The ui binder. */
	private static ExporterTagViewUiBinder uiBinder = GWT
			.create(ExporterTagViewUiBinder.class);

	/**
	 * Ui binder interface for the composite.
	 */
	interface ExporterTagViewUiBinder extends UiBinder<Widget, ExporterTagView> {
	}

	/** The overview panel. */
	@UiField(provided = true)
	AdvancedTabPanel overviewPanel;

	/** The exporter tab. */
	@UiField(provided = true)
	TabWrapper exporterTab;

	/** The interface tab. */
	@UiField(provided = true)
	TabWrapper interfaceTab;

	/** The fireEvent variable which indicates whether a request for the content change will be generated when tab is selected.  */
	private boolean fireEvent = true;

	/** The map which contains the mapping between TabInfo and tab index used in WidgetCollection. */
	private Map<TabInfo, Integer> tabIndexMap;

	/**
	 * Instantiates a new tag view.
	 */
	public ExporterTagView() {
		// The map must exist before the createTab calls below, because each call records its tab's
		// index in it.
		tabIndexMap = new HashMap<TabInfo, Integer>();
		overviewPanel = new AdvancedTabPanel(40.0, Style.Unit.PX, false, false);
		// The call order assigns the indexes: EXPORTER gets 0 and INTERFACE gets 1. They are used
		// as widget indexes in overviewPanel, so they must follow the order the tabs sit in the
		// panel.
		exporterTab = createTab(TabInfo.EXPORTER);
		interfaceTab = createTab(TabInfo.INTERFACE);

		// Provided fields must be assigned before createAndBindUi, so the panel and both tabs are
		// built first.
		initWidget(uiBinder.createAndBindUi(this));
		overviewPanel.setAnimationDuration(0); // disable animation of switching
		overviewPanel
				.addSelectionHandler(new SelectionHandler<Integer>() {

					@Override
					public void onSelection(
							SelectionEvent<Integer> event) {
						TabWrapper tw = (TabWrapper) overviewPanel
								.getAdvancedTabWidget(event
										.getSelectedItem());
						// fireEvent is true unless selectContentType lowered it just for its own
						// selectTab call, so a programmatic switch can skip the content change
						// request.
						ViewParameters.getInstance()
								.setTabInfoForViewInfo(
										tw.getShowParameters()
												.getTabInfo(),
										ViewInfo.EXPORTER_TAG_VIEW,
										fireEvent);
						// Reset so that later user clicks request a content change again.
						fireEvent = true;
					}
				});
		// Deferred so the first load runs after construction finishes. Only the exporter tab loads
		// here; the interface tab waits for activate.
		Scheduler.get().scheduleDeferred(
				new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
						exporterTab.load();
					}
				});
	}

	/**
	 * Creates the tab for the following TabInfo.
	 *
	 * @param tabInfo the tab info for which the tab to be created
	 * @return a tab wrapper widget
	 */
	public TabWrapper createTab(TabInfo tabInfo) {
		ShowParameters shp = new ShowParameters();
		shp.setViewInfo(ViewInfo.EXPORTER_TAG_VIEW);
		shp.setTabInfo(tabInfo);
		shp.setTimeframe(Framework.getState().getTimeframe());
		createMappingFor(tabInfo);
		TabWrapper tabWrapper = new TabWrapper(shp);
		tabWrapper.setChartRendrer(new AreaRenderer(false, true));
		tabWrapper.setSingleSelectable(false);
		return tabWrapper;
	}

	/**
	 * Creates the mapping between TabInfo and tab index used in WidgetCollection.
	 *
	 * @param tabInfo the tab info for which the mapping is created
	 */
	private void createMappingFor(TabInfo tabInfo) {
		// The index is the map size before insertion, giving 0 for the first tab and 1 for the
		// second. Mapping the same TabInfo twice overwrites it with the next index.
		tabIndexMap.put(tabInfo, tabIndexMap.size());
	}

	/**
	 * Select content type on the desired tab.
	 *
	 * @param tabInfo the tab info
	 * @param content the content
	 * @param fireEvent the fire event
	 */
	public void selectContentType(TabInfo tabInfo, Content content,
			boolean fireEvent) {
		// Only EXPORTER and INTERFACE are mapped. Any other TabInfo has no index here.
		Widget widget = overviewPanel.getWidget(tabIndexMap.get(tabInfo));
		if (widget instanceof TabWrapper) {
			TabWrapper selectedTabWrapper = ((TabWrapper) widget);
			selectedTabWrapper.selectFilterContentType(content, false);
			// The flag is set only around selectTab so the selection handler passes this value on.
			// It is restored to true afterwards even if no selection event fired.
			this.fireEvent = fireEvent;
			selectTab(tabInfo);
			this.fireEvent = true;
		}
	}

	/**
	 * Select specific chart type on the desired tab.
	 *
	 * @param tabInfo the tab info
	 * @param type the type
	 */
	public void selectChartType(TabInfo tabInfo, ChartType type) {
		Widget widget = overviewPanel.getWidget(tabIndexMap.get(tabInfo));
		if (widget instanceof TabWrapper) {
			TabWrapper selectedTabWrapper = ((TabWrapper) widget);
			selectedTabWrapper.selectChartType(type, false);
		}
	}

	/**
	 * Select tab.
	 *
	 * @param tabInfo the tab info
	 */
	public void selectTab(TabInfo tabInfo) {
		overviewPanel.selectAdvancedTab(tabIndexMap.get(tabInfo));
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
		// Loads both tabs, unlike the constructor, which loads only the exporter tab.
		exporterTab.load();
		interfaceTab.load();
	}
}
