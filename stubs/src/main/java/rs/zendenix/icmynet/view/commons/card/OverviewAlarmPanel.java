package rs.zendenix.icmynet.view.commons.card;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import rs.zendenix.icmynet.utility.SeverityLevel;
import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.view.commons.card.resources.CardBundle;

/**
 * Stand-in for the host platform's alarm cards of an object: a card per severity level with
 * events (clicks go to the card handlers), a card for no events, or, without alarm definitions, a
 * card leading to the settings address that adds one.
 */
public class OverviewAlarmPanel extends Composite implements AlarmCardsDisplay {

	private final FlowPanel panel = new FlowPanel();
	private final List<ClickHandler> handlers = new ArrayList<ClickHandler>();
	private String addActionToken;

	public OverviewAlarmPanel() {
		CardBundle.INSTANCE.style().ensureInjected();
		initWidget(panel);
	}

	@Override
	public void addCardClickHandler(ClickHandler handler) {
		handlers.add(handler);
	}

	@Override
	public void clearView() {
		panel.clear();
	}

	@Override
	public void setAddActionToken(String token) {
		this.addActionToken = token;
	}

	@Override
	public void updateView(boolean hasDefinedAlarms, EventStatistics eventStatistics, boolean compact) {
		clearView();
		if (!hasDefinedAlarms) {
			OverviewSimpleCard add = new OverviewSimpleCard(CardBundle.INSTANCE.plus(), "#555", "No alarms defined", "Add an alarm");
			add.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					History.newItem("netflow/" + addActionToken);
				}
			});
			panel.add(add);
			return;
		}
		for (SeverityLevel level : SeverityLevel.values()) {
			long count = eventStatistics.getCount(level.level());
			if (count > 0) {
				OverviewAlarmCard card = new OverviewAlarmCard(level, count);
				for (ClickHandler handler : handlers) {
					card.addClickHandler(handler);
				}
				panel.add(card);
			}
		}
		if (panel.getWidgetCount() == 0) {
			panel.add(new OverviewSimpleCard(CardBundle.INSTANCE.checkmark(), SeverityLevel.getColorForSeverityNone(), "OK", "No active alarms"));
		}
	}
}
