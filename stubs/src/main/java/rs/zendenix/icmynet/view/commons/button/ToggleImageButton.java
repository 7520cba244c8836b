package rs.zendenix.icmynet.view.commons.button;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

/**
 * Stand-in for the host platform's image button that stays pressed until it is clicked again.
 */
public class ToggleImageButton extends ImageButton {

	private boolean selected;

	public ToggleImageButton() {
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setSelected(!selected);
			}
		});
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		setStyleDependentName("selected", selected);
	}
}
