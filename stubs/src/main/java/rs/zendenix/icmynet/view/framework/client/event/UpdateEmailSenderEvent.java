package rs.zendenix.icmynet.view.framework.client.event;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's notice that the reports' sender address has changed.
 */
public class UpdateEmailSenderEvent extends GwtEvent<UpdateEmailSenderEvent.Handler> {

	public interface Handler extends EventHandler {
		void onUpdateEmail(UpdateEmailSenderEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final String email;

	public UpdateEmailSenderEvent(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onUpdateEmail(this);
	}
}
