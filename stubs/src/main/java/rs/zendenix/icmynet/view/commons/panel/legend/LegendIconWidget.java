package rs.zendenix.icmynet.view.commons.panel.legend;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import rs.zendenix.icmynet.view.commons.panel.legend.css.LegendClientBundkle;

/**
 * Stand-in for the host platform's legend entry of a table row: a colour square (a click on it
 * includes or excludes the row), the name, optional country flags and an optional tooltip.
 */
public class LegendIconWidget extends Composite {

	public interface IconClickHandler {
		boolean isOthersSelected();

		void onClick(boolean included);
	}

	public static class CountryFlagData {
		private final ImageResource flag;
		private final String countryName;

		public CountryFlagData(ImageResource flag, String countryName) {
			this.flag = flag;
			this.countryName = countryName;
		}
	}

	private final FlowPanel panel = new FlowPanel();
	private final SimplePanel icon = new SimplePanel();
	private final String color;
	private final double opacity;
	private boolean included = true;

	public LegendIconWidget(String name, String color, double opacity) {
		this(name, color, opacity, new ArrayList<CountryFlagData>());
	}

	public LegendIconWidget(String name, String color, double opacity, List<CountryFlagData> flags) {
		this.color = color;
		this.opacity = opacity;
		icon.setStyleName(LegendClientBundkle.instance.legendPanelCss().legendIcon());
		paintIcon();
		panel.add(icon);
		for (CountryFlagData flag : flags) {
			Image image = new Image(flag.flag);
			image.setTitle(flag.countryName);
			panel.add(image);
		}
		panel.add(new HTML(name));
		initWidget(panel);
	}

	private void paintIcon() {
		icon.getElement().getStyle().setBackgroundColor(included ? color : "transparent");
		icon.getElement().getStyle().setBorderColor(color);
		icon.getElement().getStyle().setOpacity(opacity);
	}

	public void setIconClickHandler(final IconClickHandler handler) {
		icon.getElement().getStyle().setCursor(Cursor.POINTER);
		icon.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				event.stopPropagation();
				included = !included;
				paintIcon();
				handler.onClick(included);
			}
		}, ClickEvent.getType());
	}

	public void setIconEmpty() {
		included = false;
		paintIcon();
	}

	public void setLegendIconTitle(String title) {
		icon.setTitle(title);
	}

	public void setCursorDefault() {
		getElement().getStyle().setCursor(Cursor.DEFAULT);
	}

	public HandlerRegistration addClickHandler(ClickHandler handler) {
		return addDomHandler(handler, ClickEvent.getType());
	}

	/** Shows the widget in a popup while the mouse is over the entry. */
	public void enableTooltip(Widget tooltip) {
		final PopupPanel popup = new PopupPanel(true);
		popup.setWidget(tooltip);
		addDomHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				popup.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop() + getOffsetHeight());
				popup.show();
			}
		}, MouseOverEvent.getType());
		addDomHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				popup.hide();
			}
		}, MouseOutEvent.getType());
	}
}
