package rs.zendenix.icmynet.flow.client.ui.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;


/**
 * Fired when the tags of an exporter have changed, so that the tag-grouped tree shows it again.
 */
public class TagChangeEvent extends GwtEvent<TagChangeEvent.Handler> {

	public interface Handler extends EventHandler {
		void onTagChange(TagChangeEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	/**
	 * A boxed Long, so the id may be null; it names the exporter whose tags changed and cannot
	 * change after construction.
	 */
	private final Long deviceId;

	public TagChangeEvent(Long deviceId) {
		this.deviceId = deviceId;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onTagChange(this);
	}
}
