package rs.zendenix.icmynet.view.framework.client;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import rs.zendenix.icmynet.view.framework.client.service.CommandFailedException;
import rs.zendenix.icmynet.view.framework.client.service.CommandFailedResponse;
import rs.zendenix.icmynet.view.framework.client.service.CommandService;
import rs.zendenix.icmynet.view.framework.client.service.CommandServiceAsync;
import rs.zendenix.icmynet.view.framework.client.service.MultiExecuteCommand;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.client.state.AppState;

/**
 * Stand-in for the host platform's client framework: the sessions the host page opened, by module
 * tag (none on the server), and, in the browser, the shared event bus, the signed-in user, the
 * selected timeframe and the command dispatch over GWT-RPC.
 */
public class Framework {

	private static final Map<String, SecureSession> sessions = new HashMap<String, SecureSession>();

	private static EventBus eventBus;
	private static AppState state;
	private static UserCredentials credentials;
	private static CommandServiceAsync service;

	public static SecureSession getSession(String tag) {
		return sessions.get(tag);
	}

	public static void setSession(String tag, SecureSession session) {
		sessions.put(tag, session);
	}

	public static EventBus getEventBus() {
		if (eventBus == null) {
			eventBus = new SimpleEventBus();
		}
		return eventBus;
	}

	public static <H extends com.google.gwt.event.shared.EventHandler> HandlerRegistration addEventHandler(GwtEvent.Type<H> type, H handler) {
		return getEventBus().addHandler(type, handler);
	}

	public static void fireEvent(GwtEvent<?> event) {
		getEventBus().fireEvent(event);
	}

	/** The global state; it follows every time selection fired on the bus. */
	public static AppState getState() {
		if (state == null) {
			state = new AppState(getEventBus());
		}
		return state;
	}

	public static UserCredentials getCredentials() {
		return credentials;
	}

	public static void setCredentials(UserCredentials user) {
		credentials = user;
	}

	public static UserPrivileges getUserPrivileges() {
		return new UserPrivileges(credentials);
	}

	/** Runs a browser-side command; the priority orders it among other runs, which here run at once. */
	public static void execute(rs.zendenix.icmynet.view.framework.client.service.Command command, int priority) {
		executeDelayed(command, 0, new ServiceResponse<MultiExecuteCommand.Response>() {
			@Override
			public void onResponse(MultiExecuteCommand.Response result) {
				if (!result.isSuccess()) {
					onFailure(result.getFailure().getThrowable());
				}
			}
		});
	}

	/** Runs a browser-side command after the delay (milliseconds) and hands its outcome to response. */
	public static void executeDelayed(final rs.zendenix.icmynet.view.framework.client.service.Command command, int delay,
			final ServiceResponse<MultiExecuteCommand.Response> response) {
		new Timer() {
			@Override
			public void run() {
				command.execute(response);
			}
		}.schedule(Math.max(1, delay));
	}

	/** Sends the command to the host's dispatch and hands the answer, or the failure, to response. */
	@SuppressWarnings("unchecked")
	public static <R extends Response> void execute(Command<R> command, final ServiceResponse<R> response) {
		if (service == null) {
			service = GWT.create(CommandService.class);
		}
		service.execute(command, new AsyncCallback<Response>() {
			@Override
			public void onSuccess(Response result) {
				if (result instanceof CommandFailedResponse) {
					response.onFailure(new CommandFailedException(((CommandFailedResponse) result).getMessage()));
				} else {
					response.onResponse((R) result);
				}
				response.onComplete();
			}

			@Override
			public void onFailure(Throwable caught) {
				response.onFailure(caught);
				response.onComplete();
			}
		});
	}
}
