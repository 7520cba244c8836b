package rs.zendenix.icmynet.view.commons.panel.search.controller;

import com.google.gwt.event.dom.client.KeyUpEvent;

/**
 * Stand-in for the host platform's rule of which keys in the search box start a search.
 */
public abstract class SearchKeyboardController {

	public abstract boolean startsSearch(KeyUpEvent event);
}
