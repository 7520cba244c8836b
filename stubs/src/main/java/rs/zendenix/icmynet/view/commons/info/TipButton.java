package rs.zendenix.icmynet.view.commons.info;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.HTML;

/**
 * Stand-in for the host platform's help button: a "?" whose click shows its text in a popup
 * beside it, a second click (or resetState) hides it.
 */
public class TipButton extends Button {

	private final PopupPanel popup = new PopupPanel(true);
	private final HTML text = new HTML();

	public TipButton() {
		this("");
	}

	public TipButton(String tip) {
		super("?");
		setStyleName("tipButton");
		popup.setWidget(text);
		setText(tip);
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (popup.isShowing()) {
					popup.hide();
				} else {
					popup.showRelativeTo(TipButton.this);
				}
			}
		});
	}

	/** The tip's text (the button shows "?"). */
	@Override
	public void setText(String tip) {
		text.setText(tip);
	}

	public void resetState() {
		popup.hide();
	}
}
