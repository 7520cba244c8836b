package rs.zendenix.icmynet.view.commons.card;

import com.google.gwt.event.dom.client.ClickHandler;

import rs.zendenix.icmynet.utility.shared.EventStatistics;

/**
 * Stand-in for the host platform's view of an object's alarm cards: a card per severity level with
 * events, or a card to add alarm definitions (the settings address of the add action).
 */
public interface AlarmCardsDisplay {

	void addCardClickHandler(ClickHandler handler);

	void clearView();

	void setAddActionToken(String token);

	void updateView(boolean hasDefinedAlarms, EventStatistics eventStatistics, boolean compact);
}
