/*
 * Shows a row of alarm cards. Each updateView call clears the row and then redraws it. With no
 * alarm definitions, the row holds a fresh "Add" card that navigates to the alarm settings page.
 * Otherwise it adds the card for every severity level with a positive count, or the OK card when
 * no level has one. Severity cards are built once in the constructor and reused, so click handlers
 * attached through addCardClickHandler stay on them across updates.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

import rs.zendenix.icmynet.flow.client.ui.overview.display.AlarmCardsDisplay;
import rs.zendenix.icmynet.model.event.EventStatistics;
import rs.zendenix.icmynet.utility.SeverityLevel;
import rs.zendenix.icmynet.view.commons.card.OverviewAlarmCard;
import rs.zendenix.icmynet.view.commons.card.OverviewSimpleCard;
import rs.zendenix.icmynet.view.commons.card.resources.CardBundle;
import rs.zendenix.icmynet.view.framework.client.ui.settings.action.UrlAction;

public class OverviewAlarmPanel extends Composite implements AlarmCardsDisplay {

    /**
     * History token of the NetFlow alarm settings page for adding a new alarm; used by the "Add" card.
     */
    private static final String ADD_ALARMS_HISTORY_TOKEN = "settings:netflow:alarms:" + UrlAction.ADD.getToken();

    private static final String OK_CARD_TEXT = "OK";
    private static final String ADD_ALARMS_CARD_TITLE = "Add alarm";
    private static final String ADD_ALARMS_CARD_TEXT = "Add";
    private static final String ADD_ALARMS_CARD_COLOR = "#8e8c8c";
    private static final String NO_ACTIVE_ALARMS = "No active alarms";

    private static OverviewAlarmPanelUiBinder uiBinder = GWT.create(OverviewAlarmPanelUiBinder.class);

    @UiField
    HorizontalPanel panel;
    @UiField
    Style style;

    private CardBundle cardBundle = CardBundle.INSTANCE;

    private OverviewSimpleCard okCard;
    /**
     * Holds one card per SeverityLevel, filled in the constructor. updateView looks up the card
     * for a level here instead of creating a new one.
     */
    private Map<SeverityLevel, OverviewAlarmCard> cardsMap = new HashMap<SeverityLevel, OverviewAlarmCard>();

    interface OverviewAlarmPanelUiBinder extends UiBinder<Widget, OverviewAlarmPanel> {
    }

    interface Style extends CssResource {
        String addAlarmLinkStyle();
    }

    public OverviewAlarmPanel() {
        // Injects the shared card CSS before any card that uses it is created.
        cardBundle.style().ensureInjected();
        prepareNoAlarmsCard();
        initWidget(uiBinder.createAndBindUi(this));
        instantiateCards();
    }

    private void prepareNoAlarmsCard() {
        okCard = new OverviewSimpleCard(cardBundle.checkmark(), SeverityLevel.getColorForSeverityNone(), OK_CARD_TEXT,
                NO_ACTIVE_ALARMS);
    }

    private void instantiateCards() {
        for (SeverityLevel level : SeverityLevel.values()) {
            // Each card starts with a count of 0; updateView sets the real count before the card
            // is added to the panel.
            OverviewAlarmCard alarmCard = new OverviewAlarmCard(level, 0L);
            cardsMap.put(level, alarmCard);
        }
    }

    @Override
    public void updateView(boolean hasDefinedAlarms, EventStatistics eventStatistics) {
        // Clearing first makes every call a full redraw, so reused cards are detached and then
        // added back, never duplicated.
        clearView();
        if (!hasDefinedAlarms) {
            // A new Add card with its own navigation handler is built on each such call, so
            // handlers from addCardClickHandler never reach it. eventStatistics is not read in
            // this branch.
            OverviewSimpleCard addAlarmsDefinitionCard = makeAddAlarmsCard();
            panel.add(addAlarmsDefinitionCard);
            return;
        }
        boolean displayOkCard = true;
        // Cards are added in SeverityLevel declaration order. For example, counts of 0, 3 and 1
        // for three levels show the second and third cards and hide the OK card.
        for (SeverityLevel level : SeverityLevel.values()) {
            long count = eventStatistics.getCount(level);
            if (count > 0) {
                displayOkCard = false;
                OverviewAlarmCard alarmCard = cardsMap.get(level);
                alarmCard.setCardData(level, count);
                panel.add(alarmCard);
            }
        }
        // Reached only when no level had a count above zero.
        if (displayOkCard) {
            panel.add(okCard);
        }
    }

    private OverviewSimpleCard makeAddAlarmsCard() {
        OverviewSimpleCard addAlarmDefinitionCard = new OverviewSimpleCard(cardBundle.plus(), ADD_ALARMS_CARD_COLOR,
                ADD_ALARMS_CARD_TEXT, ADD_ALARMS_CARD_TITLE);
        addAlarmDefinitionCard.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Pushes the token onto browser history and fires GWT's history change event,
                // whose listeners do the navigation.
                History.newItem(ADD_ALARMS_HISTORY_TOKEN);
            }
        });
        return addAlarmDefinitionCard;
    }

    @Override
    public void addCardClickHandler(ClickHandler clickHandler) {
        // Only the severity cards get the handler; the OK and Add cards do not. Calling this twice
        // attaches the handler twice.
        for (OverviewAlarmCard card : cardsMap.values()) {
            card.addClickHandler(clickHandler);
        }
    }

    @Override
    public void clearView() {
        panel.clear();
    }

}
