package rs.zendenix.icmynet.view.framework.client.message;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's user notification: a message of a severity with optional
 * detail lines, fired on the framework's bus; the host page shows it.
 */
public class MessageEvent extends GwtEvent<MessageEvent.Handler> {

	public interface Handler extends EventHandler {
		void onMessage(MessageEvent event);
	}

	public static final Type<Handler> TYPE = new Type<Handler>();

	private final MessageType messageType;
	private final String message;
	private final List<String> details;
	private int duration;
	private String html;
	private int zIndex;

	public MessageEvent(String message) {
		this(MessageType.INFO, message);
	}

	public MessageEvent(MessageType messageType, String message) {
		this(messageType, message, new ArrayList<String>());
	}

	public MessageEvent(MessageType messageType, String message, List<String> details) {
		this.messageType = messageType;
		this.message = message;
		this.details = details;
	}

	public MessageEvent(MessageType messageType, String message, String details) {
		this(messageType, message, new ArrayList<String>(java.util.Arrays.asList(details)));
	}

	/** A failure shown as a critical message with its text. */
	public MessageEvent(Throwable caught) {
		this(MessageType.CRITICAL, caught.getMessage() != null ? caught.getMessage() : caught.toString());
	}

	/** Seconds the message stays, when not the host's default. */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** Shown as the given HTML (with links) instead of its text, when keep is set. */
	public void setKeepMessageAsHTML(boolean keep, String html) {
		this.html = keep ? html : null;
	}

	public String getHtml() {
		return html;
	}

	/** Stacking order over dialogs. */
	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getDetails() {
		return details;
	}

	@Override
	public Type<Handler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(Handler handler) {
		handler.onMessage(this);
	}
}
