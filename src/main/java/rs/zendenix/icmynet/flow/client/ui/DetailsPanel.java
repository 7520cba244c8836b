/*
 * Lists pairs of detail type and value inside a scroll panel and switches the clickable jezicak
 * tab between an opened and a closed look. The opened flag is shared by every method: additions
 * and clears refresh the scroll panel only while it is set. setDetails clears the flag for the
 * length of a bulk add so the panel is refreshed once at the end. The panel never toggles itself;
 * a caller attaches a click handler and calls setOpened.
 */
package rs.zendenix.icmynet.flow.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.resource.FlowClientBundle;
import rs.zendenix.icmynet.view.commons.panel.CustomScrollPanel;

public class DetailsPanel extends Composite {

	private static DetailsPanelUiBinder uiBinder = GWT.create(DetailsPanelUiBinder.class);

	@UiField
	LayoutPanel main;

	@UiField
	Label title;

	@UiField
	CustomScrollPanel scroll;

	@UiField
	SimplePanel jezicak;

	@UiField
	Image jezIcon;

	/**
	 * Starts true to match the down icon set in the constructor.
	 */
	private boolean opened = true;

	interface DetailsPanelUiBinder extends UiBinder<Widget, DetailsPanel> {
	}

	public DetailsPanel() {
		initWidget(uiBinder.createAndBindUi(this));
		setStylePrimaryName("detailsPanel");
		jezIcon.setResource(FlowClientBundle.instance.down());
		scroll.setEnableHorizontalScroll(false);
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Opened uses the down icon, the hide title, a 0 px top offset and the opened style; closed
	 * uses the up icon, the show title, a 1 px offset and the closed style. The tab stays 18 px
	 * high either way, and the scroll panel is refreshed in both cases.
	 */
	public void setOpened(boolean opened) {
		this.opened = opened;
		if (opened) {
			jezIcon.setResource(FlowClientBundle.instance.down());
			jezicak.setTitle(FlowMessages.instance.menuPanelHideDetails());
			main.setWidgetTopHeight(jezicak, 0, Style.Unit.PX, 18, Style.Unit.PX);
			jezicak.setStylePrimaryName("jezicakDetailsOpened");
		} else {
			jezIcon.setResource(FlowClientBundle.instance.up());
			jezicak.setTitle(FlowMessages.instance.menuPanelShowDetails());
			main.setWidgetTopHeight(jezicak, 1, Style.Unit.PX, 18, Style.Unit.PX);
			jezicak.setStylePrimaryName("jezicakDetailsClosed");
		}
		scroll.refresh();
	}

	public void addJezicakClickHandler(ClickHandler handler) {
		jezicak.addDomHandler(handler, ClickEvent.getType());
	}

	public void addDetail(String type, String value) {
		addDetail(type, value, "black");
	}

	/**
	 * A null value is shown as "-", and a value beginning with "url" gets no value label at all.
	 * For example, addDetail("Host", null) shows Host then -, while addDetail("Link", "url...")
	 * shows only Link.
	 */
	public void addDetail(String type, String value, String color) {
		Label typeLabel = new Label(type);
		typeLabel.setStylePrimaryName("typeLabel");
		scroll.add(typeLabel);
		if (value == null || !value.startsWith("url")) {
			Label valueLabel = new Label(value != null ? value : "-");
			valueLabel.getElement().getStyle().setColor(color);
			valueLabel.setWordWrap(true);
			valueLabel.setStylePrimaryName("valueLabel");
			scroll.add(valueLabel);
		}
		// Skipping the refresh while closed is what lets setDetails batch its additions.
		if (opened) {
			scroll.refresh();
		}
	}

	/**
	 * A null map empties the panel, but a non-null map is appended to what is already shown.
	 * Entries come in HashMap key order, which is not fixed.
	 */
	public void setDetails(HashMap<String, String> detailMap) {
		if (detailMap == null) {
			clear();
			return;
		}
		boolean isOpened = opened;
		opened = false; // simuliram zatvoren prozor da ne bude vise refrezovan
		for (String type : detailMap.keySet()) {
			addDetail(type, detailMap.get(type));
		}
		// The saved state is restored before the single refresh.
		opened = isOpened;
		if (opened) {
			scroll.refresh();
		}
	}

	public void clear() {
		scroll.clear();
		if (opened) {
			scroll.refresh();
		}
	}

}
