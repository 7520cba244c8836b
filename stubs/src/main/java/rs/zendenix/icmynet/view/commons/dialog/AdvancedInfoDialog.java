package rs.zendenix.icmynet.view.commons.dialog;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.dialog.events.AdvancedDialogClickHandler;

/**
 * Stand-in for the host platform's message dialog: a headline, detail paragraphs (NewParagraph
 * starts a new one), a level, and OK, OK/Cancel or Yes/No buttons.
 */
public class AdvancedInfoDialog extends DialogBox {

	public static final String NewParagraph = "\n";

	public enum Level {
		INFO, WARN, ERR
	}

	public enum AdvancedDialogType {
		OK, OKCANCEL, YESNO
	}

	private final FlowPanel content = new FlowPanel();
	private final FlowPanel buttons = new FlowPanel();
	private final List<AdvancedDialogClickHandler> yesHandlers = new ArrayList<AdvancedDialogClickHandler>();
	private final List<AdvancedDialogClickHandler> noHandlers = new ArrayList<AdvancedDialogClickHandler>();
	private Button closeButton;

	public AdvancedInfoDialog(String message, Level level, AdvancedDialogType type) {
		this(new String[] { message }, new String[0], level, type);
	}

	public AdvancedInfoDialog(String message, String details, Level level, AdvancedDialogType type) {
		this(new String[] { message }, new String[] { details }, level, type);
	}

	public AdvancedInfoDialog(String[] message, String[] details, Level level, AdvancedDialogType type) {
		setGlassEnabled(true);
		content.setStyleName("infoDialog-" + level.name().toLowerCase());
		for (String line : message) {
			Label headline = new Label(line);
			headline.setStyleName("infoDialogHeadline");
			content.add(headline);
		}
		StringBuilder paragraph = new StringBuilder();
		for (String detail : details) {
			if (NewParagraph.equals(detail)) {
				content.add(new HTML(com.google.gwt.safehtml.shared.SafeHtmlUtils.htmlEscape(paragraph.toString())));
				paragraph.setLength(0);
			} else {
				paragraph.append(detail);
			}
		}
		if (paragraph.length() > 0) {
			content.add(new Label(paragraph.toString()));
		}
		String yes = type == AdvancedDialogType.YESNO ? "Yes" : "OK";
		buttons.add(new Button(yes, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
				confirm();
			}
		}));
		if (type != AdvancedDialogType.OK) {
			closeButton = new Button(type == AdvancedDialogType.YESNO ? "No" : "Cancel", new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					hide();
					decline();
				}
			});
			buttons.add(closeButton);
		}
		FlowPanel panel = new FlowPanel();
		panel.add(content);
		panel.add(buttons);
		setWidget(panel);
	}

	/** The headline and paragraphs, for use in another dialog. */
	public Widget getContent() {
		return content;
	}

	public void addYesClickHandler(AdvancedDialogClickHandler handler) {
		yesHandlers.add(handler);
	}

	public void addOkClickHandler(AdvancedDialogClickHandler handler) {
		yesHandlers.add(handler);
	}

	public void addNoClickHandler(AdvancedDialogClickHandler handler) {
		noHandlers.add(handler);
	}

	public void addCancelClickHandler(AdvancedDialogClickHandler handler) {
		noHandlers.add(handler);
	}

	/** Runs the handlers of Yes (OK), as when it is clicked. */
	public void confirm() {
		for (AdvancedDialogClickHandler handler : yesHandlers) {
			handler.onClick();
		}
	}

	/** Runs the handlers of No (Cancel), as when it is clicked. */
	public void decline() {
		for (AdvancedDialogClickHandler handler : noHandlers) {
			handler.onClick();
		}
	}

	public void hideCloseButton() {
		if (closeButton != null) {
			closeButton.setVisible(false);
		}
	}

	@Override
	public void show() {
		super.show();
		center();
	}
}
