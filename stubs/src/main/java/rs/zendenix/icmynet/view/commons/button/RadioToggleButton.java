package rs.zendenix.icmynet.view.commons.button;

import java.util.List;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.LayoutPanel;

import rs.zendenix.icmynet.view.commons.button.event.RadioToggleChangeEvent;
import rs.zendenix.icmynet.view.commons.button.event.RadioToggleChangeHandler;

/**
 * Stand-in for the host platform's row of equally wide buttons of which one is pressed.
 */
public class RadioToggleButton extends LayoutPanel {

	private final int buttonWidth;
	private int selectedIndex = -1;

	public RadioToggleButton(List<String> texts, int buttonWidth) {
		this.buttonWidth = buttonWidth;
		setStyleName("radioToggle");
		for (String text : texts) {
			addButton(text);
		}
	}

	public void addButton(String text) {
		final Button button = new Button(text);
		button.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				setSelected(getWidgetIndex(button), true, true);
			}
		});
		add(button);
		layoutButtons();
	}

	public void removeButton(String text) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getButton(i).getText().equals(text)) {
				remove(i);
				if (selectedIndex >= getItemCount()) {
					selectedIndex = -1;
				}
				layoutButtons();
				return;
			}
		}
	}

	private void layoutButtons() {
		for (int i = 0; i < getItemCount(); i++) {
			setWidgetLeftWidth(getButton(i), i * buttonWidth, Unit.PX, buttonWidth, Unit.PX);
		}
		setWidth(getItemCount() * buttonWidth + "px");
	}

	public Button getButton(int index) {
		return (Button) getWidget(index);
	}

	public int getItemCount() {
		return getWidgetCount();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String getSelectedText() {
		return selectedIndex < 0 ? null : getButton(selectedIndex).getText();
	}

	public void setSelectedIndex(int index) {
		setSelected(index, true, false);
	}

	public void setSelected(int index, boolean selected, boolean fireEvent) {
		if (selected) {
			selectedIndex = index;
		} else if (selectedIndex == index) {
			selectedIndex = -1;
		}
		for (int i = 0; i < getItemCount(); i++) {
			getButton(i).setStyleDependentName("selected", i == selectedIndex);
		}
		if (fireEvent) {
			fireEvent(new RadioToggleChangeEvent(selectedIndex, getSelectedText()));
		}
	}

	public HandlerRegistration addValueChangeHandler(RadioToggleChangeHandler handler) {
		return addHandler(handler, RadioToggleChangeEvent.TYPE);
	}
}
