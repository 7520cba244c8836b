package rs.zendenix.icmynet.view.commons.info;

import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stand-in for the host platform's tooltip panel shown under a widget on demand.
 */
public class CustomTooltip extends SimplePanel {

	private final Widget target;

	public CustomTooltip(Widget target) {
		this.target = target;
		setStyleName("customTooltip");
		getElement().getStyle().setPosition(Position.ABSOLUTE);
		getElement().getStyle().setZIndex(100);
		setVisible(false);
	}

	/** Keeps clicks inside the tooltip from reaching what lies under it. */
	public void preventClick() {
		addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				event.stopPropagation();
			}
		}, ClickEvent.getType());
	}

	public void showTooltip() {
		getElement().getStyle().setLeft(target.getElement().getOffsetLeft(), Unit.PX);
		getElement().getStyle().setTop(target.getElement().getOffsetTop() + target.getOffsetHeight(), Unit.PX);
		setVisible(true);
	}

	public void hideTooltip() {
		setVisible(false);
	}
}
