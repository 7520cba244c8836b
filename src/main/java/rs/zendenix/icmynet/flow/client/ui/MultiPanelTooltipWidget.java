/*
 * Shows a list of widgets one at a time in a deck that slides between them. Clicking the
 * navigation buttons steps forward or backward and wraps around at either end. Both click handlers
 * share the current index and use the panel count to keep it in range. The navigation bar is shown
 * only when there are at least two panels, and the deck is given a fixed pixel size.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class MultiPanelTooltipWidget extends Composite {

	private static MultiPanelTooltipUiBinder uiBinder = GWT.create(MultiPanelTooltipUiBinder.class);

	interface MultiPanelTooltipUiBinder extends UiBinder<Widget, MultiPanelTooltipWidget> {
	}

	@UiField
	DeckLayoutPanel deck;

	@UiField
	MultiPanelNavigation navigation;

	private List<Widget> panels;

	/**
	 * Index of the panel currently shown. It stays within 0 to size-1 because both handlers reduce
	 * it modulo the panel count.
	 */
	private int current = 0;

	public MultiPanelTooltipWidget(List<Widget> panels) {
		this.panels = panels;
		initWidget(uiBinder.createAndBindUi(this));

		// Panels change with a 400 ms horizontal animation.
		deck.setAnimationDuration(400);
		deck.setAnimationVertical(false);

		for (Widget widget : this.panels) {
			deck.add(widget);
		}

		navigation.setNextHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Wraps forward. For example, with 3 panels an index of 2 becomes (2+1)%3 = 0.
				current = (current + 1) % MultiPanelTooltipWidget.this.panels.size();
				deck.showWidget(current);
			}
		});

		navigation.setPrevHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Size is added before subtracting 1 so the left operand of % is never negative,
				// because Java's % can return a negative result. For example, with 3 panels an
				// index of 0 becomes (0+3-1)%3 = 2.
				current = (current + MultiPanelTooltipWidget.this.panels.size() - 1)
						% MultiPanelTooltipWidget.this.panels.size();
				deck.showWidget(current);
			}
		});

		// With an empty list there is no child at index 0, so nothing is shown. The navigation is
		// also hidden in that case, so the handlers that divide by the size cannot be clicked.
		if (this.panels.size() > 0)
			deck.showWidget(current);

		updateNavigation();
		updateLayout();
	}

	private void updateLayout() {

		// forceLayout applies the fixed 360x220 size immediately instead of waiting for a later
		// layout pass.
		deck.setSize("360px", "220px");
		deck.forceLayout();
	}

	private void updateNavigation() {
		if (panels.size() > 1) {
			showNavigation();
		} else {
			hideNavigation();
		}
	}

	private void hideNavigation() {
		navigation.getElement().getStyle().setDisplay(Style.Display.NONE);
	}

	private void showNavigation() {
		navigation.getElement().getStyle().setDisplay(Style.Display.BLOCK);
	}

}
