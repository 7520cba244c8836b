/*
 * Hosts a React panel inside a layout panel and keeps it in step with the framework's view
 * parameters. On each change event other than a timeframe-only change, it copies the current user
 * object, timeframe and tab into the ShowParameters it was given, then sends them to the React
 * side through the communication adapter. SAMPLED and CHART_TYPE events only start the refresh
 * timer when they are START_TIMER, and otherwise leave the parameters alone. Resizing and
 * activation pass the container's pixel size to the panel.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.react.ReactGwtCommunicationAdapter;
import rs.zendenix.icmynet.flow.client.react.ReactGwtUtils;
import rs.zendenix.icmynet.flow.client.ui.common.ShowParameters;
import rs.zendenix.icmynet.flow.client.ui.common.TabInfo;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeEvent;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersChangeHandler;
import rs.zendenix.icmynet.flow.client.ui.event.ViewParametersType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.panel.RequiresActivate;
import rs.zendenix.icmynet.view.commons.react.ReactPanel;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.commons.util.state.Timewindow;
import rs.zendenix.icmynet.view.framework.client.Framework;

public class ReactTabWrapper extends Composite implements RequiresResize, ProvidesResize, RequiresActivate {

	private static ReactTabWrapperUiBinder uiBinder = GWT.create(ReactTabWrapperUiBinder.class);

	interface ReactTabWrapperUiBinder extends UiBinder<Widget, ReactTabWrapper> {
	}

	@UiField
	LayoutPanel container;
	@UiField(provided = true)
	ReactPanel panel;

	private ShowParameters showParameters;

	private static final int REFRESH_PERIOD = 5 * 60 * 1000;
	private Timer refreshTimer = null;

	/**
	 * The ShowParameters reference is stored and updated in place, so the caller and
	 * getShowParameters see the same instance.
	 */
	public ReactTabWrapper(ShowParameters showParams) {
		this.showParameters = showParams;
		String divId = "netflow";
		this.panel = new ReactPanel(divId, "netflow");
		initWidget(uiBinder.createAndBindUi(this));
		bindHandlers();
	}

	private void bindHandlers() {

		Framework.addEventHandler(ViewParametersChangeEvent.TYPE,
			new ViewParametersChangeHandler() {

				@Override
				public void onChange(ViewParametersChangeEvent event) {
					// timeframe changes alone are ignored here
					if(event.getType() == ViewParametersType.SAMPLED || event.getType() == ViewParametersType.CONTENT
							|| event.getType() != ViewParametersType.TIMEFRAME) {
						// Only the module's active flag is checked here, not whether this view or
						// tab is the current one.
						boolean isActive = FlowModule.active;
						if (isActive) {
							// Runs before the early returns, so any event type carrying
							// START_TIMER restarts the timer.
							if (ViewParametersType.START_TIMER.equals(event.getType())) {
								setupTimer();
							}
							// SAMPLED and CHART_TYPE events leave showParameters and the React
							// side unchanged.
							if (event.getType() == ViewParametersType.SAMPLED) {
								return;
							}
							if (event.getType() == ViewParametersType.CHART_TYPE) {
								return;
							}
							CommonDisplayItem cdi = ViewParameters.getInstance().getUserObject();
							Timeframe timeframe = ViewParameters.getInstance().getTimeframe();
							TabInfo tabInfo = ViewParameters.getInstance().getTabInfo();
							// Updated before notifying, because notifyUserObjectChanges reads the
							// tab back from showParameters.
							showParameters.setUserObject(cdi);
							showParameters.setTimeframe(timeframe);
							showParameters.setTabInfo(tabInfo);
							ReactGwtCommunicationAdapter.notifyUserObjectChanges(cdi, showParameters.getTabInfo());
							ReactGwtCommunicationAdapter.notifyCommonDisplayItemChanges(
								ReactGwtUtils.getCommonDisplayItemName(cdi),
								ReactGwtUtils.getCommonDisplayItemDescription(cdi),
								ReactGwtUtils.getCommonDisplayItemAddress(cdi),
								ReactGwtUtils.getCommonDisplayItemExporter(cdi));
						}
					}
				}

			});

	}

	/**
	 * Cancelling first keeps at most one pending timer, which fires once after five minutes and
	 * only for non-custom timewindows.
	 */
	private void setupTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		refreshTimer = new Timer() {

			@Override
			public void run() {
				boolean isActive = FlowModule.active
						&& ViewParameters.getInstance()
										 .getViewInfo() == showParameters.getViewInfo()
						&& ViewParameters.getInstance().getTabInfo() == showParameters.getTabInfo();
			}

		};
		Timeframe tf = Framework.getState().getTimeframe();
		if (!Timewindow.CUSTOM.equals(tf.getTimewindow())) {
			refreshTimer.schedule(REFRESH_PERIOD);
		}
	}
	
	public ShowParameters getShowParameters() {
		return showParameters;
	}

	/**
	 * Both resize and activation size the panel from the container's current offset width and
	 * height.
	 */
	@Override
	public void onResize() {
		panel.setContentWidth(container.getOffsetWidth());
		panel.setContentHeight(container.getOffsetHeight());
	}

	@Override
	public void activate() {
		panel.setContentWidth(container.getOffsetWidth());
		panel.setContentHeight(container.getOffsetHeight());
	}
	
}
