package rs.zendenix.icmynet.view.framework.client.ui.settings.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's notice that the periods of volume alarms have changed.
 */
public class VolumeAlarmPeriodsChangeEvent extends GwtEvent<VolumeAlarmPeriodsChangeEvent.Handler> {

	public interface Handler extends EventHandler {
		void onVolumeAlarmPeriodsChange(VolumeAlarmPeriodsChangeEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onVolumeAlarmPeriodsChange(this);
	}
}
