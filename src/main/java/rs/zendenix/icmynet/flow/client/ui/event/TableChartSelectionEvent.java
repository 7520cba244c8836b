/*
 * GWT event that reports a selection change in a table or chart view. Handlers added under the
 * shared TYPE receive it through dispatch, which calls onSelect with this event. getInitiator
 * tells them whether the table or the chart raised it.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

public class TableChartSelectionEvent extends GwtEvent<TableChartSelectionEvent.Handler> {
	/** Handler interface */
    public static interface Handler extends EventHandler {
    	/** Selection change event */
    	public void onSelect(TableChartSelectionEvent e);
    }

   	/** Event type */
    public static final GwtEvent.Type<TableChartSelectionEvent.Handler> TYPE = new GwtEvent.Type<TableChartSelectionEvent.Handler>();

    public enum EventInitiator {
    	TABLE, CHART
    }
    
    /**
     * Set only in the constructor and never checked, so it is null if the caller passes null.
     */
    private EventInitiator initiator;
    
    public TableChartSelectionEvent(EventInitiator initiator) {
    	this.initiator = initiator;
    }

    public EventInitiator getInitiator() {
    	return initiator;
    }
    
    @Override
    public Type<Handler> getAssociatedType() {
        // Every event returns the same static TYPE instance, and the event bus uses it to match
        // this event to its registered handlers.
        return TYPE ;
    }

    @Override
    protected void dispatch(TableChartSelectionEvent.Handler handler) {
        handler.onSelect(this);
    }
}
