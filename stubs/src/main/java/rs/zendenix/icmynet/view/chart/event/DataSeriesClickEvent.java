/*
 * Hands the clicked series' path data to handlers registered under TYPE, through onClick.
 */
package rs.zendenix.icmynet.view.chart.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.chart.graphics.PathData;

/**
 * Stand-in for the host platform's chart event of a click on a series.
 */
public class DataSeriesClickEvent extends GwtEvent<DataSeriesClickEvent.Handler> {

	public interface Handler extends EventHandler {
		void onClick(DataSeriesClickEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final PathData pathData;

	public DataSeriesClickEvent(PathData pathData) {
		this.pathData = pathData;
	}

	public PathData getPathData() {
		return pathData;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onClick(this);
	}
}
