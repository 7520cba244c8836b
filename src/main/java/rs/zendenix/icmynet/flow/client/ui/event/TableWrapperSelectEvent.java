package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when a row of a traffic table is chosen, so that the menu selects the row's object: the
 * row key, and extra information such as the domain and name of a user row.
 */
public class TableWrapperSelectEvent extends GwtEvent<TableWrapperSelectEvent.Handler> {

	public interface Handler extends EventHandler {
		void onSelect(TableWrapperSelectEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * Identifies the object of the chosen row.
	 */
	private final String key;
	private final String extraInfo;

	/**
	 * Both values are final, and nothing here rejects null; extraInfo matters only for rows that
	 * carry it, such as user rows.
	 */
	public TableWrapperSelectEvent(String key, String extraInfo) {
		this.key = key;
		this.extraInfo = extraInfo;
	}

	public String getKey() {
		return key;
	}

	public String getExtraInfo() {
		return extraInfo;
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
