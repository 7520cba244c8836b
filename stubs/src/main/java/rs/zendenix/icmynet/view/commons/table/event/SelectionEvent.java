package rs.zendenix.icmynet.view.commons.table.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's notice that a table row was chosen.
 */
public class SelectionEvent extends GwtEvent<SelectionEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSelect(SelectionEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final Object selected;

	public SelectionEvent(Object selected) {
		this.selected = selected;
	}

	public Object getSelected() {
		return selected;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onSelect(this);
	}
}
