package rs.zendenix.icmynet.view.commons.card;

import com.google.gwt.user.client.ui.Label;

import rs.zendenix.icmynet.utility.SeverityLevel;

/**
 * Stand-in for the host platform's card of a severity level with its count of events.
 */
public class OverviewAlarmCard extends Label implements HasSeverityAndClickHandlers {

	private SeverityLevel level;

	public OverviewAlarmCard(SeverityLevel level, Long count) {
		setStyleName("overviewAlarmCard");
		setCardData(level, count);
	}

	public void setCardData(SeverityLevel level, Long count) {
		this.level = level;
		setText(level.name() + ": " + count);
		getElement().getStyle().setColor(level.getColor());
	}

	@Override
	public SeverityLevel getSeverityLevel() {
		return level;
	}
}
