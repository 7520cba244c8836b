package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's chart event of a range of the x axis selected by dragging (the chart zooms to it unless cancelled).
 */
public class ZoomInEvent extends GwtEvent<ZoomInEvent.Handler> {

	public interface Handler extends EventHandler {
		void onZoomIn(ZoomInEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final double x1;
	private final double x2;
	private boolean cancelled;

	public ZoomInEvent(double x1, double x2) {
		this.x1 = x1;
		this.x2 = x2;
	}

	public double getX1() {
		return x1;
	}

	public double getX2() {
		return x2;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onZoomIn(this);
	}
}
