package rs.zendenix.icmynet.view.commons.button.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Stand-in for the host platform's handler of a radio toggle group's change.
 */
public interface RadioToggleChangeHandler extends EventHandler {

	void onValueChange(RadioToggleChangeEvent event);
}
