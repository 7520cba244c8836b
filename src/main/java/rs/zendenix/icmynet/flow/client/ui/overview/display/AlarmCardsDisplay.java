/*
 * Contract for a view that shows alarm cards: it clears itself, redraws from alarm statistics, and
 * forwards card clicks to a handler.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display;

import com.google.gwt.event.dom.client.ClickHandler;

import rs.zendenix.icmynet.model.event.EventStatistics;

public interface AlarmCardsDisplay {

    void addCardClickHandler(ClickHandler clickHandler);

    void clearView();

    void updateView(boolean hasDefinedAlarms, EventStatistics eventStatistics);

}
