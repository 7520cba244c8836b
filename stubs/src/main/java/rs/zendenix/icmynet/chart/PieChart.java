/*
 * Renders the dataset into this HTML widget as SVG, one path per slice. Slices start at twelve
 * o'clock and run clockwise, each sized by its share of the total, with selected slices pushed
 * outward, plus a label at the top or bottom. A click on a path fires a PieClickEvent carrying
 * that slice's datapoint. render needs a dataset set first.
 */
package rs.zendenix.icmynet.chart;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;

import rs.zendenix.icmynet.chart.data.PieDatapoint;
import rs.zendenix.icmynet.chart.data.PieDataset;
import rs.zendenix.icmynet.chart.event.PieClickEvent;
import rs.zendenix.icmynet.chart.renderer.PieRenderer;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;

/**
 * Stand-in for the pie chart library's chart, drawn as SVG; a click on a slice is announced.
 */
public class PieChart extends HTML {

	private int width;
	private int height;
	private PieDataset dataset;

	public PieChart(int width, int height) {
		setWidth(width);
		setHeight(height);
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				EventTarget target = event.getNativeEvent().getEventTarget();
				if (dataset != null && Element.is(target) && Element.as(target).hasAttribute("data-slice")) {
					int index = Integer.parseInt(Element.as(target).getAttribute("data-slice"));
					fireEvent(new PieClickEvent(dataset.getDatapoints().get(index)));
				}
			}
		});
	}

	public void setWidth(int width) {
		this.width = width;
		setWidth(width + "px");
	}

	public void setHeight(int height) {
		this.height = height;
		setHeight(height + "px");
	}

	public void setDataset(PieDataset dataset) {
		this.dataset = dataset;
	}

	public HandlerRegistration addPieClickHandler(PieClickEvent.Handler handler) {
		return addHandler(handler, PieClickEvent.TYPE);
	}

	public void render() {
		dataset.render();
		PieRenderer renderer = dataset.getRenderer();
		StringBuilder svg = new StringBuilder("<svg xmlns='http://www.w3.org/2000/svg' width='" + width + "' height='" + height + "'>");
		double angle = -Math.PI / 2;
		int cx = renderer.getCenter().getX(), cy = renderer.getCenter().getY(), r = Math.max(1, renderer.getRadius());
		for (int i = 0; i < dataset.getDatapoints().size(); i++) {
			PieDatapoint point = dataset.getDatapoints().get(i);
			double share = dataset.getTotal() <= 0 || point.getValue() == null ? 0 : point.getValue() / dataset.getTotal();
			double end = angle + share * 2 * Math.PI;
			double middle = (angle + end) / 2;
			int out = point.isSelected() ? renderer.getSelectedPieceDistance() : 0;
			double x = cx + out * Math.cos(middle), y = cy + out * Math.sin(middle);
			RenderProperties colors = renderer.getGraphicalData(i);
			svg.append("<path data-slice='").append(i).append("' d='M").append(x).append(',').append(y).append("L")
					.append(x + r * Math.cos(angle)).append(',').append(y + r * Math.sin(angle)).append("A").append(r).append(',').append(r)
					.append(" 0 ").append(share > 0.5 ? 1 : 0).append(" 1 ").append(x + r * Math.cos(end)).append(',')
					.append(y + r * Math.sin(end)).append("Z' fill='").append(colors.getFillColor() == null ? "#4572A7" : colors.getFillColor())
					.append("' stroke='").append(colors.getStrokeColor() == null ? "#fff" : colors.getStrokeColor()).append("'><title>")
					.append(SafeHtmlUtils.htmlEscape(point.getName())).append("</title></path>");
			angle = end;
		}
		int labelY = dataset.getLabelPosition() == PieDataset.PieChartLabelPosition.TOP ? 12 : height - 4;
		svg.append("<text x='").append(cx).append("' y='").append(labelY).append("' text-anchor='middle' font-size='11'>")
				.append(SafeHtmlUtils.htmlEscape(dataset.getLabel())).append("</text></svg>");
		setHTML(svg.toString());
	}
}
