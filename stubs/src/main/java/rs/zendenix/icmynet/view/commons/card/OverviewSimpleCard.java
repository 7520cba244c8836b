package rs.zendenix.icmynet.view.commons.card;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

/**
 * Stand-in for the host platform's card with an icon, a title and a text, in a colour.
 */
public class OverviewSimpleCard extends FocusPanel {

	public OverviewSimpleCard(ImageResource icon, String color, String title, String text) {
		FlowPanel panel = new FlowPanel();
		panel.add(new Image(icon));
		panel.add(new Label(title));
		panel.add(new Label(text));
		panel.getElement().getStyle().setColor(color);
		setWidget(panel);
		setStyleName("overviewSimpleCard");
	}
}
