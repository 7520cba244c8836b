/*
 * Shows a donut chart of byte volumes with a title label and sizes the chart to fit its container.
 * The chart's radius is set only when it is constructed, so resizing discards the chart and builds
 * a new one whose radius is half the container's smaller side. The previous slices are then
 * redrawn on the new chart. Rescaling happens only once data exists: on the first draw and on each
 * later resize.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import rs.zendenix.icmynet.flow.client.ui.overview.display.DonutChartDisplay;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.commons.chart.ChartSlice;
import rs.zendenix.icmynet.view.commons.chart.DonutChart;
import rs.zendenix.icmynet.view.framework.client.ui.util.ContentPresenter;

public class DonutWidget extends Composite implements DonutChartDisplay, RequiresResize {
	private static final int DEFAULT_OUTER_RADIUS = 85;
	private static final double INNER_OUTER_RADIUS_RATIO = 0.43;
	private static final int MINIMAL_EMPIRICAL_RADIUS = 53;
	
	private static final int CHART_FONT_SIZE = 22;

	private static DonutWidgetUiBinder uiBinder = GWT.create(DonutWidgetUiBinder.class);

	interface DonutWidgetUiBinder extends UiBinder<Widget, DonutWidget> {
	}

	@UiField HTMLPanel container;
	@UiField(provided = true) DonutChart donutChart;
	@UiField InlineLabel tittle;

	public DonutWidget() {
		// This must run before createAndBindUi, because the template takes the chart from this
		// provided field instead of creating its own.
		makeNewDonutChart(DEFAULT_OUTER_RADIUS);
		initWidget(uiBinder.createAndBindUi(this));
	}
	
	private int calculateTickness(int outerRadius) {
		// The ring thickness is 43% of the outer radius, rounded: the default radius 85 gives
		// 36.55, which becomes 37.
		return (int) Math.round(INNER_OUTER_RADIUS_RATIO * outerRadius);
	}

	@Override
	public void draw(List<ChartSlice> slices) {
		List<ChartSlice> oldData = donutChart.getChartData();
		
		donutChart.drawChartData(slices);
		
		// scale on first chart redraw
		if (oldData == null) {
			scaleChart();
		}		
	}

	@Override
	public void onResize() {
		// Before the first draw there is nothing to redraw, so the chart keeps its default size.
		if (donutChart.getChartData() != null)
			scaleChart();
	}
	
	private void scaleChart() {
		// The slices must be read before the old chart is dropped, because the replacement starts
		// without data.
		List<ChartSlice> oldChartData = donutChart.getChartData(); //remember old data
		container.remove(donutChart);
		int newOuterRadius = determineChartOuterRadius();
		makeNewDonutChart(newOuterRadius);
		container.add(donutChart);		
		donutChart.drawChartData(oldChartData);		
	}
	
	private void makeNewDonutChart(int newOuterRadius) {
		donutChart = new DonutChart(newOuterRadius, calculateTickness(newOuterRadius), false);
		donutChart.setComputerUnit(true);
		String volumeSymbol = ContentPresenter.asVolumeSymbol(Content.BYTES);
		donutChart.setUnitSymbol(volumeSymbol);
		donutChart.setFontSize(CHART_FONT_SIZE, false);		
	}
	
	private int determineChartOuterRadius() {
		// The smaller side is halved with integer division, so a 300 by 201 container gives a
		// radius of 100. A result below 53, including the zero from a container with no size, is
		// raised to 53.
		int radius = Math.min(container.getOffsetWidth(), container.getOffsetHeight()) / 2;
		return Math.max(radius, MINIMAL_EMPIRICAL_RADIUS);
	}

	public void setTittleText(String text) {
		tittle.setText(text);
	}

	public InlineLabel getTittle() {
		return tittle;
	}	
}
