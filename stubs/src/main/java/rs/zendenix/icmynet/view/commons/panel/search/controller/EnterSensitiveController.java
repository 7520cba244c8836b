package rs.zendenix.icmynet.view.commons.panel.search.controller;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;

/**
 * Stand-in for the host platform's search that runs when Enter is pressed.
 */
public class EnterSensitiveController extends SearchKeyboardController {

	@Override
	public boolean startsSearch(KeyUpEvent event) {
		return event.getNativeKeyCode() == KeyCodes.KEY_ENTER;
	}
}
