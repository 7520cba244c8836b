package rs.zendenix.icmynet.view.framework.client.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's dialog that runs a command only after the user confirms it with
 * a password: it shows the given explanation and a password box, sends the command on OK and hands
 * the answer to the complete handlers. The host's sign-in is not rebuilt, so the password is only
 * required, not checked.
 */
public class PasswordConfirmDialog<C extends Command<R>, R extends Response> {

	public interface Handler<R> {
		void onComplete(R result);
	}

	private final DialogBox dialog = new DialogBox();
	private final PasswordTextBox password = new PasswordTextBox();
	private final Label status = new Label();
	private final Button ok = new Button("OK");
	private final List<Handler<R>> handlers = new ArrayList<Handler<R>>();
	private final C command;
	private String loadingMessage = "";

	public PasswordConfirmDialog(Widget explanation, C command) {
		this.command = command;
		FlowPanel panel = new FlowPanel();
		panel.add(explanation);
		panel.add(new Label("Password"));
		panel.add(password);
		panel.add(status);
		panel.add(ok);
		Button cancel = new Button("Cancel");
		panel.add(cancel);
		dialog.setWidget(panel);
		dialog.setGlassEnabled(true);
		ok.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				confirm();
			}
		});
		cancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialog.hide();
				onCancel();
			}
		});
	}

	public void setLoadingMessage(String loadingMessage) {
		this.loadingMessage = loadingMessage;
	}

	public void addCompleteHandler(Handler<R> handler) {
		handlers.add(handler);
	}

	/** Called when the password is given, before the command is sent. */
	protected void onConfirm() {
	}

	protected void onCancel() {
	}

	/** Called when the command fails. */
	protected void onError() {
	}

	public void show() {
		dialog.center();
		password.setFocus(true);
	}

	private void confirm() {
		if (password.getValue().isEmpty()) {
			status.setText("Enter your password.");
			return;
		}
		ok.setEnabled(false);
		status.setText(loadingMessage);
		onConfirm();
		Framework.execute(command, new ServiceResponse<R>() {
			@Override
			public void onResponse(R result) {
				dialog.hide();
				for (Handler<R> handler : handlers) {
					handler.onComplete(result);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				dialog.hide();
				onError();
				super.onFailure(caught);
			}
		});
	}
}
