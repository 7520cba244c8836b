package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import com.google.gwt.user.client.ui.FlowPanel;

import rs.zendenix.icmynet.view.chart.axis.ChartPlot;

/**
 * Stand-in for the host platform's chart event of the first drawing, offering the panel where widgets can be placed over the plot.
 */
public class PlotUserWidgetsAttachEvent extends GwtEvent<PlotUserWidgetsAttachEvent.Handler> {

	public interface Handler extends EventHandler {
		void onAttach(PlotUserWidgetsAttachEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final ChartPlot plot;
	private final FlowPanel container;

	public PlotUserWidgetsAttachEvent(ChartPlot plot, FlowPanel container) {
		this.plot = plot;
		this.container = container;
	}

	public ChartPlot getPlot() {
		return plot;
	}

	public FlowPanel getContainer() {
		return container;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onAttach(this);
	}
}
