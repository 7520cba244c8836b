package rs.zendenix.icmynet.view.commons.chart;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.dom.client.Style.Unit;

import rs.zendenix.icmynet.flow.client.ui.overview.display.ChartDisplay;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.axis.format.DateFormat;
import rs.zendenix.icmynet.view.chart.axis.format.DecimalFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.DateTickScale;
import rs.zendenix.icmynet.view.chart.axis.scale.DecimalTickScale;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

/**
 * Stand-in for the host platform's titled time chart of an overview (a full-size or a mini
 * chart): its data sets over time, sampled or whole, shown above zero only or around it.
 */
public class ChartWrapper extends Composite implements ChartDisplay {

	public enum Mode {
		NORMAL_CHART, MINI_CHART
	}

	private final XYChart chart = new XYChart();
	private final ChartPlot plot;
	private final HTML title = new HTML();
	private final SampledParameter sampled;

	public ChartWrapper(Mode mode, String name, SampledParameter sampled) {
		this.sampled = sampled;
		ChartAxis xAxis = new ChartAxis("");
		ChartAxis yAxis = new ChartAxis(name);
		xAxis.setFormat(new DateFormat());
		xAxis.setScale(new DateTickScale());
		yAxis.setFormat(new DecimalFormat());
		yAxis.setScale(new DecimalTickScale());
		plot = new ChartPlot(xAxis, yAxis);
		chart.addPlot(plot);
		DockLayoutPanel panel = new DockLayoutPanel(Unit.PX);
		panel.addNorth(title, mode == Mode.MINI_CHART ? 18 : 24);
		panel.add(chart);
		initWidget(panel);
	}

	@Override
	public void clearDataSets() {
		chart.clearDataOnly();
	}

	@Override
	public void addDataSet(XYDataset dataset) {
		chart.addDataset(dataset, plot);
	}

	@Override
	public void setChartTitle(SafeHtml text) {
		title.setHTML(text);
	}

	@Override
	public void setSampled(boolean isSampled) {
		sampled.setSampled(isSampled);
	}

	@Override
	public boolean isSampled() {
		return sampled.isSampled();
	}

	@Override
	public void draw(Timeframe timeframe) {
		chart.draw();
	}

	@Override
	public void setZoomType(XYChart.ZoomType zoomType) {
		chart.setZoomType(zoomType);
	}

	@Override
	public HandlerRegistration addZoomInEventHandler(ZoomInEvent.Handler handler) {
		return chart.addZoomInEventHandler(handler);
	}

	@Override
	public HandlerRegistration addZoomOutEventHandler(ZoomOutEvent.Handler handler) {
		return chart.addZoomOutEventHandler(handler);
	}

	@Override
	public void resetZoom() {
		chart.resetZoomDepth();
	}

	/** The stand-in's value axis always spans the values drawn, below zero as well. */
	@Override
	public void setPlusOnlyChart() {
	}

	@Override
	public void setPlusMinusChart() {
	}

	/** The chart knows no view of its own; its presenter holds it. */
	@Override
	public Content getContent() {
		return null;
	}

	@Override
	public void onResize() {
		chart.draw();
	}
}
