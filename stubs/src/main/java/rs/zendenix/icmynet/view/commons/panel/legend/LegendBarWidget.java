package rs.zendenix.icmynet.view.commons.panel.legend;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

import rs.zendenix.icmynet.view.commons.panel.legend.css.LegendClientBundkle;

/**
 * Stand-in for the host platform's bar under a table value showing its share of a total; animate
 * grows it to its share.
 */
public class LegendBarWidget extends Composite {

	private final Label text;
	private final SimplePanel fill = new SimplePanel();
	private final double share;

	public LegendBarWidget(String text, Number value, double total, int width, int height) {
		this.text = new Label(text);
		this.share = value == null || total <= 0 ? 0 : Math.min(1, value.doubleValue() / total);
		FlowPanel panel = new FlowPanel();
		panel.setStyleName(LegendClientBundkle.instance.legendPanelCss().legendBar());
		fill.setStyleName(LegendClientBundkle.instance.legendPanelCss().legendBarFill());
		fill.getElement().getStyle().setWidth(0, Unit.PCT);
		fill.setHeight(Math.max(2, height / 5) + "px");
		panel.add(this.text);
		panel.add(fill);
		panel.setWidth(width + "px");
		initWidget(panel);
	}

	public Label getText() {
		return text;
	}

	public void animate() {
		fill.getElement().getStyle().setWidth(share * 100, Unit.PCT);
	}
}
