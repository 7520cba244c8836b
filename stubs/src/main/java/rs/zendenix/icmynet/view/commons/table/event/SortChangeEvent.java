package rs.zendenix.icmynet.view.commons.table.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

import rs.zendenix.icmynet.view.commons.table.cells.HeadCell;

/**
 * Stand-in for the host platform's table event of a click on a sortable column head (the table sorts unless it is cancelled).
 */
public class SortChangeEvent extends GwtEvent<SortChangeEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSortEvent(SortChangeEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final HeadCell sortCell;
	private boolean cancelled;

	public SortChangeEvent(HeadCell sortCell) {
		this.sortCell = sortCell;
	}

	/** The head cell of the column. */
	public HeadCell getSortCell() {
		return sortCell;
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
		handler.onSortEvent(this);
	}
}
