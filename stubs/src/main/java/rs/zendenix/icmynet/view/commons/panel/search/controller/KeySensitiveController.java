package rs.zendenix.icmynet.view.commons.panel.search.controller;

import com.google.gwt.event.dom.client.KeyUpEvent;

/**
 * Stand-in for the host platform's search that runs on every key typed.
 */
public class KeySensitiveController extends SearchKeyboardController {

	@Override
	public boolean startsSearch(KeyUpEvent event) {
		return true;
	}
}
