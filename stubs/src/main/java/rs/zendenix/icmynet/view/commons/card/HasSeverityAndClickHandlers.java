package rs.zendenix.icmynet.view.commons.card;

import com.google.gwt.event.dom.client.HasClickHandlers;

import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * Stand-in for the host platform's clickable card of a severity level.
 */
public interface HasSeverityAndClickHandlers extends HasClickHandlers {

	SeverityLevel getSeverityLevel();
}
