package rs.zendenix.icmynet.view.commons.panel;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the host platform's deck of titled widgets with a row of tab titles above it; the
 * first widget is the default one. A switch by the user is reported to the switch handler.
 */
public class CustomDeckPanel extends ResizeComposite {

	public interface DeckSwitchEventHandler {
		void onSwitch();
	}

	private final FlowPanel titles = new FlowPanel();
	private final DeckLayoutPanel deck = new DeckLayoutPanel();
	private final List<String> titleTexts = new ArrayList<String>();
	private DeckSwitchEventHandler switchHandler;

	public CustomDeckPanel() {
		titles.setStyleName("deckTitles");
		DockLayoutPanel panel = new DockLayoutPanel(Unit.PX);
		panel.addNorth(titles, 24);
		panel.add(deck);
		initWidget(panel);
	}

	public void addWidget(Widget widget, final String title) {
		titleTexts.add(title);
		deck.add(widget);
		Label label = new Label(title);
		label.setStyleName("deckTitle");
		label.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				showWidgetByTitle(title, true);
			}
		});
		titles.add(label);
	}

	public void showDefaultWidget() {
		show(0);
	}

	public void showWidgetByTitle(String title, boolean fireEvent) {
		int index = titleTexts.indexOf(title);
		if (index >= 0) {
			show(index);
			if (fireEvent && switchHandler != null) {
				switchHandler.onSwitch();
			}
		}
	}

	public Widget getDisplayedWidget() {
		return deck.getVisibleWidget();
	}

	public void setDeckSwitchEventHandler(DeckSwitchEventHandler switchHandler) {
		this.switchHandler = switchHandler;
	}

	private void show(int index) {
		deck.showWidget(index);
		for (int i = 0; i < titles.getWidgetCount(); i++) {
			titles.getWidget(i).setStyleDependentName("selected", i == index);
		}
	}
}
