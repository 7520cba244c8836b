package rs.zendenix.icmynet.host.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.settings.FlowSettings;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.CommandService;
import rs.zendenix.icmynet.view.framework.client.service.CommandServiceAsync;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;

/**
 * Stand-in for the host platform's page: it signs in with the session token of the cookie
 * "session", gives the module its session, shows the user notifications above the module, and
 * hands a jump (the page parameter "from" with the others) or a module switch to the module. At
 * the address "settings" the page shows the module's settings item instead of the module.
 */
public class HostEntryPoint implements EntryPoint {

	private static final String TAG = FlowModule.TAG;

	private final FlowPanel messages = new FlowPanel();

	@Override
	public void onModuleLoad() {
		final String token = Cookies.getCookie("session");
		CommandServiceAsync service = GWT.create(CommandService.class);
		service.getUser(token, new AsyncCallback<UserCredentials>() {
			@Override
			public void onSuccess(UserCredentials user) {
				if (user == null) {
					RootLayoutPanel.get().add(new Label("Not signed in: the session has ended."));
					return;
				}
				Framework.setCredentials(user);
				Framework.setSession(TAG, new SecureSession(token, TAG, user.getSecurityLevel(TAG)));
				Framework.setSession("controlpanel", new SecureSession(token, "controlpanel", user.getSecurityLevel("controlpanel")));
				if (Window.Location.getPath().endsWith("/settings")) {
					showSettings();
				} else {
					show();
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				RootLayoutPanel.get().add(new Label("Not signed in: " + caught.getMessage()));
			}
		});
	}

	private void showMessages() {
		messages.getElement().setId("messages");
		Framework.addEventHandler(MessageEvent.TYPE, new MessageEvent.Handler() {
			@Override
			public void onMessage(MessageEvent event) {
				Label message = event.getHtml() != null ? new HTML(event.getMessageType() + ": " + event.getHtml())
						: new Label(event.getMessageType() + ": " + event.getMessage());
				message.setStyleName("message message-" + event.getMessageType().name().toLowerCase());
				message.setTitle(join(event.getDetails()));
				messages.insert(message, 0);
			}
		});
	}

	/** The module's settings item under the notifications. */
	private void showSettings() {
		showMessages();
		FlowSettings settings = new FlowSettings();
		DockLayoutPanel page = new DockLayoutPanel(Unit.PX);
		page.addNorth(new ScrollPanel(messages), 60);
		page.add(settings);
		RootLayoutPanel.get().add(page);
		settings.activate();
	}

	private void show() {
		showMessages();
		final FlowModule module = new FlowModule();
		Framework.addEventHandler(SwitchModuleEvent.TYPE, new SwitchModuleEvent.Handler() {
			@Override
			public void onSwitchModule(SwitchModuleEvent event) {
				if (TAG.equals(event.getModuleTo())) {
					module.onModuleSwitch(event.getModuleFrom(), event.getParameters());
				} else {
					Framework.fireEvent(new MessageEvent("The module " + event.getModuleTo() + " is not part of this host."));
				}
			}
		});
		DockLayoutPanel page = new DockLayoutPanel(Unit.PX);
		page.addNorth(new ScrollPanel(messages), 60);
		page.add(module);
		RootLayoutPanel.get().add(page);
		module.setActive();
		String from = Window.Location.getParameter("from");
		if (from != null) {
			Map<String, String> parameters = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> parameter : Window.Location.getParameterMap().entrySet()) {
				parameters.put(parameter.getKey(), parameter.getValue().get(0));
			}
			module.onModuleSwitch(from, parameters);
		}
	}

	private static String join(List<String> lines) {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(text.length() == 0 ? "" : "\n").append(line);
		}
		return text.toString();
	}
}
