package rs.zendenix.icmynet.view.commons.dialog;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.button.ImageButton;
import rs.zendenix.icmynet.view.commons.dialog.button.DialogButton;

/**
 * Stand-in for the host platform's dialog around a widget, with a row of buttons whose handlers
 * get the dialog.
 */
public class WidgetDialog extends DialogBox {

	private final FlowPanel buttons = new FlowPanel();

	public WidgetDialog(String title, Widget widget) {
		this(title, widget, new DialogButton[0]);
	}

	public WidgetDialog(String title, Widget widget, DialogButton[] dialogButtons) {
		setText(title);
		setGlassEnabled(true);
		buttons.setStyleName("dialogButtons");
		FlowPanel panel = new FlowPanel();
		panel.add(widget);
		panel.add(buttons);
		setWidget(panel);
		for (DialogButton button : dialogButtons) {
			addButton(button.getButton(), button.getHandler());
		}
	}

	public void addButton(String text, ImageResource image, ImageResource disabledImage, DialogButton.ButtonClickHandler handler) {
		addButton(new ImageButton(text, image, disabledImage), handler);
	}

	public void addButton(String text, DialogButton.ButtonClickHandler handler) {
		addButton(new Button(text), handler);
	}

	/** A button that closes the dialog without action. */
	public void addCloseButton(String text) {
		addButton(text, new DialogButton.ButtonClickHandler() {
			@Override
			public void onClick(ButtonBase button, WidgetDialog popup) {
				popup.cancel();
			}
		});
	}

	public void addButton(final ButtonBase button, final DialogButton.ButtonClickHandler handler) {
		button.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handler.onClick(button, WidgetDialog.this);
			}
		});
		buttons.add(button);
	}

	public void setButtonsVisible(boolean visible) {
		buttons.setVisible(visible);
	}

	/** Closes the dialog after its action was taken. */
	public void confirm() {
		hide();
	}

	/** Closes the dialog without action. */
	public void cancel() {
		hide();
	}
}
