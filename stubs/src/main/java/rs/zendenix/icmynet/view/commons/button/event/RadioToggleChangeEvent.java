package rs.zendenix.icmynet.view.commons.button.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Stand-in for the host platform's change of the pressed button in a radio toggle group.
 */
public class RadioToggleChangeEvent extends GwtEvent<RadioToggleChangeHandler> {

	public static final Type<RadioToggleChangeHandler> TYPE = new Type<RadioToggleChangeHandler>();

	private final int selectedIndex;
	private final String selectedText;

	public RadioToggleChangeEvent(int selectedIndex, String selectedText) {
		this.selectedIndex = selectedIndex;
		this.selectedText = selectedText;
	}

	public String getSelectedText() {
		return selectedText;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public Type<RadioToggleChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(RadioToggleChangeHandler handler) {
		handler.onValueChange(this);
	}
}
