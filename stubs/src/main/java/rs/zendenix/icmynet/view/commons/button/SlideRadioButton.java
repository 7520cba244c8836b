package rs.zendenix.icmynet.view.commons.button;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.ToggleButton;

/**
 * Stand-in for the host platform's on/off slide switch; a click goes to its handler, which sets
 * the new state.
 */
public class SlideRadioButton extends ToggleButton {

	public interface ButtonClickHandler {
		void onClick();
	}

	private ButtonClickHandler buttonClickHandler;

	public SlideRadioButton() {
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setDown(!isDown());
				if (buttonClickHandler != null) {
					buttonClickHandler.onClick();
				}
			}
		});
	}

	public void setButtonClickHandler(ButtonClickHandler buttonClickHandler) {
		this.buttonClickHandler = buttonClickHandler;
	}

	public boolean isActive() {
		return isDown();
	}

	public void setActive(boolean active) {
		setDown(active);
	}
}
