/*
 * Shows an overview of 21 mini tabs: seven rows (interface or subnet, host, conversation, service,
 * protocol, QoS, AS), each with bytes, packets and flows. Loading goes through the readyToLoad
 * queue one tab at a time, and drawing goes through readyToDraw and currentRendering one chart at
 * a time. The two completion handlers built in bindHandlers advance each queue. A view parameter
 * change reloads every tab when the selected object or timeframe no longer matches what was
 * loaded; otherwise it resumes any pending load and draw. For non-custom timewindows, a one-shot
 * timer reloads after five minutes.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;

import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.react.ReactGwtCommunicationAdapter;
import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfoPresenter;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.ChartRenderingCompleteHandler;
import rs.zendenix.icmynet.flow.client.ui.event.SynchronizeOverviewLoadHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersType;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;
import rs.zendenix.icmynet.view.framework.client.Framework;

/**
 * Overview tab holding mini tabs (bytes, packets, flows) for the hideable interface/subnet row,
 * host, conversation, service, protocol, QoS and AS. Mini tabs are loaded and drawn one at a time.
 */
@Deprecated
public class OverviewTabWrapper extends Composite implements RequiresResize, RequiresActivate {

	private static OverviewTabWrapperUiBinder uiBinder = GWT.create(OverviewTabWrapperUiBinder.class);

	interface OverviewTabWrapperUiBinder extends UiBinder<Widget, OverviewTabWrapper> {
	}


	@UiField CustomScrollPanel mainContainer;
	@UiField DockLayoutPanel hideableContainer;
	@UiField Label hideableTitle;
	/**
	 * Provided fields must be assigned before createAndBindUi runs, which the constructor does.
	 */
	@UiField(provided = true) MiniTabWrapper bytesHideable;
	@UiField(provided = true) MiniTabWrapper packetsHideable;
	@UiField(provided = true) MiniTabWrapper flowsHideable;

	@UiField(provided = true) MiniTabWrapper bytesHost;
	@UiField(provided = true) MiniTabWrapper packetsHost;
	@UiField(provided = true) MiniTabWrapper flowsHost;
	
	@UiField(provided = true) MiniTabWrapper bytesConversation;
	@UiField(provided = true) MiniTabWrapper packetsConversation;
	@UiField(provided = true) MiniTabWrapper flowsConversation;

	@UiField(provided = true) MiniTabWrapper bytesService;
	@UiField(provided = true) MiniTabWrapper packetsService;
	@UiField(provided = true) MiniTabWrapper flowsService;
	
	@UiField(provided = true) MiniTabWrapper bytesProtocol;
	@UiField(provided = true) MiniTabWrapper packetsProtocol;
	@UiField(provided = true) MiniTabWrapper flowsProtocol;
	
	@UiField(provided = true) MiniTabWrapper bytesQoS;
	@UiField(provided = true) MiniTabWrapper packetsQoS;
	@UiField(provided = true) MiniTabWrapper flowsQoS;
	
	@UiField(provided = true) MiniTabWrapper bytesAS;
	@UiField(provided = true) MiniTabWrapper packetsAS;
	@UiField(provided = true) MiniTabWrapper flowsAS;
	
	private ShowParameters showParameters;
	/**
	 * Order matters: loadData treats indexes 0 to 2 as the hideable row and skips them while it is
	 * hidden.
	 */
	private ArrayList<MiniTabWrapper> wrappers;
	/**
	 * Mini tabs still waiting to load; only the head is loaded, and the next one starts when the
	 * previous load completes.
	 */
	private ArrayList<MiniTabWrapper> readyToLoad;
	/**
	 * Charts that have loaded but are not yet drawn; the head is drawn next, and a chart leaves
	 * the list only after a valid render completes.
	 */
	private ArrayList<ChartWrapper> readyToDraw;
	/**
	 * The chart being drawn now; null means a freshly loaded chart may start drawing at once.
	 */
	private ChartWrapper currentRendering;

	private Timer resizeTimer = null;
	private int tabWidth = 0;
	private int tabHeight = 0;

	/**
	 * 300000 ms, five minutes: used both as the refresh delay and as the drift allowed by
	 * isLoaded.
	 */
	private static final int REFRESH_PERIOD = 5 * 60 * 1000;
	/**
	 * Bounds of the timeframe last loaded; while either is null, isLoaded returns false and a full
	 * load follows.
	 */
	private Date start = null;
	private Date end = null;
	private Timer refreshTimer = null;
	
	public OverviewTabWrapper(ViewInfo viewInfo) {
		this.showParameters = new ShowParameters();
		this.showParameters.setViewInfo(viewInfo);
		this.wrappers = new ArrayList<MiniTabWrapper>();
		this.readyToLoad = new ArrayList<MiniTabWrapper>();
		this.readyToDraw = new ArrayList<ChartWrapper>();
		TabInfo ti = viewInfo == ViewInfo.PATTERN_VIEW ? TabInfo.SUBNET : TabInfo.INTERFACE;
		bytesHideable = new MiniTabWrapper(viewInfo, ti, Content.BYTES);
		packetsHideable = new MiniTabWrapper(viewInfo, ti, Content.PACKETS);
		flowsHideable = new MiniTabWrapper(viewInfo, ti, Content.FLOWS);
		wrappers.add(bytesHideable);
		wrappers.add(packetsHideable);
		wrappers.add(flowsHideable);
		
		bytesHost = new MiniTabWrapper(viewInfo, TabInfo.HOST, Content.BYTES);
		packetsHost = new MiniTabWrapper(viewInfo, TabInfo.HOST, Content.PACKETS);
		flowsHost = new MiniTabWrapper(viewInfo, TabInfo.HOST, Content.FLOWS);
		wrappers.add(bytesHost);
		wrappers.add(packetsHost);
		wrappers.add(flowsHost);
	
		bytesConversation = new MiniTabWrapper(viewInfo, TabInfo.CONVERSATION, Content.BYTES);
		packetsConversation = new MiniTabWrapper(viewInfo, TabInfo.CONVERSATION, Content.PACKETS);
		flowsConversation = new MiniTabWrapper(viewInfo, TabInfo.CONVERSATION, Content.FLOWS);
		wrappers.add(bytesConversation);
		wrappers.add(packetsConversation);
		wrappers.add(flowsConversation);
		
		bytesService = new MiniTabWrapper(viewInfo, TabInfo.SERVICE, Content.BYTES);
		packetsService = new MiniTabWrapper(viewInfo, TabInfo.SERVICE, Content.PACKETS);
		flowsService = new MiniTabWrapper(viewInfo, TabInfo.SERVICE, Content.FLOWS);
		wrappers.add(bytesService);
		wrappers.add(packetsService);
		wrappers.add(flowsService);
		
		bytesProtocol = new MiniTabWrapper(viewInfo, TabInfo.PROTOCOL, Content.BYTES);
		packetsProtocol = new MiniTabWrapper(viewInfo, TabInfo.PROTOCOL, Content.PACKETS);
		flowsProtocol = new MiniTabWrapper(viewInfo, TabInfo.PROTOCOL, Content.FLOWS);
		wrappers.add(bytesProtocol);
		wrappers.add(packetsProtocol);
		wrappers.add(flowsProtocol);
		
		bytesQoS = new MiniTabWrapper(viewInfo, TabInfo.QOS, Content.BYTES);
		packetsQoS = new MiniTabWrapper(viewInfo, TabInfo.QOS, Content.PACKETS);
		flowsQoS = new MiniTabWrapper(viewInfo, TabInfo.QOS, Content.FLOWS);
		wrappers.add(bytesQoS);
		wrappers.add(packetsQoS);
		wrappers.add(flowsQoS);
	
		bytesAS = new MiniTabWrapper(viewInfo, TabInfo.AS, Content.BYTES);
		packetsAS = new MiniTabWrapper(viewInfo, TabInfo.AS, Content.PACKETS);
		flowsAS = new MiniTabWrapper(viewInfo, TabInfo.AS, Content.FLOWS);
		wrappers.add(bytesAS);
		wrappers.add(packetsAS);
		wrappers.add(flowsAS);

		// Must follow the assignment of every provided field, and it injects hideableTitle, which
		// the next line uses.
		initWidget(uiBinder.createAndBindUi(this));
		this.hideableTitle.setText(TabInfoPresenter.getName(ti));
		bindHandlers();
	}
	
	/**
	 * Registers the view parameter change handler and the load/render handlers
	 * that chain loading and drawing of the mini tabs.
	 */
	private void bindHandlers() {
	
		Framework.addEventHandler(ViewParametersChangeEvent.TYPE, new ViewParametersChangeHandler() {
				
			@Override
			public void onChange(ViewParametersChangeEvent event) {
				// Runs even when this tab is not showing: every tab takes the new sampled flag, is
				// blocked, and has its chart queued for redraw; clearing first keeps the list free
				// of duplicates.
				if(event.getType() == ViewParametersType.SAMPLED) {
					readyToDraw.clear();
					for(MiniTabWrapper mtw : wrappers) {
						mtw.setSampled(ViewParameters.getInstance().isSampled());
						mtw.block();
						readyToDraw.add(mtw.getChart());
					}
				}

				// The same active test recurs in each handler and the refresh timer: the module is
				// active, the current view is this tab's view, and the overview tab is selected.
				boolean isActive = FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo() && ViewParameters.getInstance().getTabInfo() == TabInfo.OVERVIEW;
				CommonDisplayItem cdi = ViewParameters.getInstance().getUserObject();
				if(isActive) {
					// The XOR is true when title visibility disagrees with whether an exporter
					// node is selected. For example, visible title and a non-exporter selection
					// give true^false, so the row is hidden.
					if ((showParameters.getViewInfo() == ViewInfo.EXPORTER_VIEW) && (hideableTitle.isVisible() ^ cdi instanceof ExporterNode)) {
						hideableContainer.setVisible(cdi instanceof ExporterNode);
						hideableTitle.setVisible(cdi instanceof ExporterNode);
						mainContainer.refresh();
					}
					if(ViewParametersType.START_TIMER.equals(event.getType()))
						setupTimer();
					if(!isLoaded(cdi, ViewParameters.getInstance().getTimeframe())) {
						showParameters.setUserObject(ViewParameters.getInstance().getUserObject());
						start = ViewParameters.getInstance().getTimeframe().getStart();
						end = ViewParameters.getInstance().getTimeframe().getEnd();
						loadData();
					} else {
						// Same object and timeframe, so pending work is resumed instead of
						// reloaded.
						if(!readyToLoad.isEmpty()) {
							MiniTabWrapper mtw = readyToLoad.remove(0);
							mtw.load();
						}
						// The head chart is cleared when the current event finishes, and its
						// redraw is deferred to a later browser turn.
						Scheduler.get().scheduleFinally(new ScheduledCommand() {
							@Override
							public void execute() {
								if(!readyToDraw.isEmpty()) {
									currentRendering = readyToDraw.get(0);
									currentRendering.clearDrawnCharts();
									Scheduler.get().scheduleDeferred(new ScheduledCommand() {
										@Override
										public void execute() {
											currentRendering.redraw();
										}
									});
								}
							}
						});
					}
					ReactGwtCommunicationAdapter.notifyReactPart(ViewParameters.getInstance(), null);
				} else {
					// The invalid mark makes the render-complete handler requeue this chart at the
					// front instead of counting it as drawn.
					if(currentRendering!=null) {
						currentRendering.invalidateRender();
					}
				}
			}
			
		});
		SynchronizeOverviewLoadHandler syncHandler = new SynchronizeOverviewLoadHandler() {
			
			@Override
			public void onLoadComplete(ChartWrapper chart) {
				// While active, each finished load starts the next; an empty queue means all are
				// loaded, so the refresh timer starts. The chart draws at once if nothing else is
				// drawing, otherwise it waits its turn.
				if(FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo() && ViewParameters.getInstance().getTabInfo() == TabInfo.OVERVIEW) {
					if(!readyToLoad.isEmpty()) {
						MiniTabWrapper mtw = readyToLoad.remove(0);
						mtw.load();
					} else {
						setupTimer();
					}
					if(currentRendering==null) {
						currentRendering = chart;
						chart.redraw();
					} else {
						readyToDraw.add(chart);
					}
				} else {
					readyToDraw.add(chart);
				}
			}
			
		};
		ChartRenderingCompleteHandler renderCompleteHandler = new ChartRenderingCompleteHandler() {
			
			@Override
			public void onRenderComplete(ChartWrapper chart) {
				// A valid render while active removes the chart and starts the next. Otherwise the
				// chart is cleared, blocked and put back at the front (without a duplicate entry),
				// so it is drawn first when the tab is shown again.
				if(chart.isValidRender() && FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo() && ViewParameters.getInstance().getTabInfo() == TabInfo.OVERVIEW) {
					FlowModule.currentRendering = null;
					readyToDraw.remove(chart);
					if(!readyToDraw.isEmpty()) {
						currentRendering = readyToDraw.get(0);
						currentRendering.clearDrawnCharts();
						currentRendering.redraw();
					} else
						currentRendering = null;
				} else {
					chart.clearDrawnCharts();
					GlassPanelManager.get(chart).block();
					if(!readyToDraw.contains(chart))
						readyToDraw.add(0, chart);
					currentRendering = null;
				}
			}
			
		};
		// The same two handler instances serve all 21 mini tabs.
		for(MiniTabWrapper mtw : wrappers) {
			mtw.addSynchronizedDrawHandler(syncHandler);
			mtw.addRenderingCompleteHandler(renderCompleteHandler);
		}
	}

	/**
	 * Drops all queued work, gives each visible mini tab the current user object, blocks it and
	 * enqueues it, then starts only the first load. onLoadComplete chains the rest. At least 18
	 * tabs are queued, so remove(0) always has an entry.
	 */
	private void loadData() {
		readyToDraw.clear();
		if(!readyToLoad.isEmpty())
			readyToLoad.clear();
		currentRendering = null;
		// the first three wrappers belong to the hideable row and are skipped while it is hidden
		for(int i = hideableContainer.isVisible() ? 0 : 3; i < wrappers.size(); i++) {
			MiniTabWrapper mtw = wrappers.get(i);
			mtw.setUserObject(showParameters.getUserObject());
			//reset da se ne iscrtava drugi klik bez slanja (ubacice se na 0 pri nezavrsenosti ranijeg)
			mtw.block();
			readyToLoad.add(mtw);
		}
		MiniTabWrapper mtw = readyToLoad.remove(0);
		mtw.load();
	}
	
	/**
	 * For custom windows the bounds must match exactly. For others, start may not move back and
	 * neither bound may move forward by more than REFRESH_PERIOD. For example, loaded 10:00–11:00
	 * against 10:03–11:03 gives drifts of 180000 ms, so the data still counts as loaded; a start
	 * of 10:06 drifts 360000 ms, which forces a reload.
	 */
	private boolean isLoaded(CommonDisplayItem userObject, Timeframe timeframe) {
		if(!userObject.equals(showParameters.getUserObject()))
			return false;
		if(start != null && end != null) {
			if(timeframe.getTimewindow() == Timewindow.CUSTOM) {
				if(timeframe.getStart().getTime() != start.getTime() ||
						timeframe.getEnd().getTime() != end.getTime())
							return false;
			} else {
				if(timeframe.getStart().getTime() < start.getTime() ||
						timeframe.getStart().getTime() - start.getTime() > REFRESH_PERIOD ||
						timeframe.getEnd().getTime() - end.getTime() > REFRESH_PERIOD)
					return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Cancelling first leaves at most one pending refresh. The timer fires once, and the reload it
	 * triggers restarts it when the last load completes.
	 */
	private void setupTimer() {
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		refreshTimer = new Timer() {

			@Override
			public void run() {
				if(FlowModule.active && ViewParameters.getInstance().getViewInfo() == showParameters.getViewInfo() && ViewParameters.getInstance().getTabInfo() == TabInfo.OVERVIEW) {
					loadData();
				}
			}
			
		};
		Timeframe tf = Framework.getState().getTimeframe();
		// A custom window gets a timer object that is never scheduled, so it does not refresh.
		if(!Timewindow.CUSTOM.equals(tf.getTimewindow()))
			refreshTimer.schedule(REFRESH_PERIOD); 
	}
	
	@Override
	public void onResize() {
		// Each resize cancels the previous 100 ms timer, so a burst of resizes measures only once.
		Scheduler.get().scheduleDeferred(new ScheduledCommand() {
			
			@Override
			public void execute() {
				if(resizeTimer != null) {
					resizeTimer.cancel();
					resizeTimer = null;
				}
				resizeTimer = new Timer() {
					
					@Override
					public void run() {
						int newWidth = mainContainer.getOffsetWidth();
						int newHeight = mainContainer.getOffsetHeight();
				
						// Zero sizes are skipped (for example a hidden tab), and so are unchanged
						// sizes.
						if( (newWidth > 0 && newHeight > 0) && (newWidth != tabWidth || newHeight != tabHeight)) {
							tabWidth = newWidth;
							tabHeight = newHeight;
							resizeWrappers();
						}
					}
				};
				resizeTimer.schedule(100);
			}
		});
	}

	@Override
	public void activate() {
			// Resizes unconditionally, unlike onResize, after a deferred turn so layout has
			// settled.
			Scheduler.get().scheduleDeferred(new ScheduledCommand() {
				
				@Override
				public void execute() {
					resizeWrappers();
				}
			});
	}
	
	private void resizeWrappers() {
		for(MiniTabWrapper mtw : wrappers) {
			mtw.onResize();
		}
		mainContainer.onResize();
	}

}
