package rs.zendenix.icmynet.view.commons.dialog.button;

import com.google.gwt.user.client.ui.ButtonBase;

import rs.zendenix.icmynet.view.commons.dialog.WidgetDialog;

/**
 * Stand-in for the host platform's button of a widget dialog, with its click handler.
 */
public class DialogButton {

	public interface ButtonClickHandler {
		void onClick(ButtonBase button, WidgetDialog popup);
	}

	private final ButtonBase button;
	private final ButtonClickHandler handler;

	public DialogButton(ButtonBase button, ButtonClickHandler handler) {
		this.button = button;
		this.handler = handler;
	}

	public ButtonBase getButton() {
		return button;
	}

	public ButtonClickHandler getHandler() {
		return handler;
	}
}
