/*
 * Plots one SystemContent's dataset as an XY chart with a date x-axis clipped to the shared
 * timeframe and a decimal y-axis. The constructor builds the axes, plot, render-end handling and a
 * render-type toggle button, then draws once. showChart, reached through onDataLoad, swaps in the
 * loader's dataset and draws only when the chart has a size; otherwise it sets dataLoaded, so
 * needRedraw reports true until redraw runs. After each render, the paths of non-category datasets
 * go behind the others, and then the glass panel is unblocked and the completion handler is told.
 * The sampled field is compared with the shared ViewParameters setting to tell whether a redraw is
 * due.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.event.IDataLoader;
import rs.zendenix.icmynet.flow.client.ui.event.SimpleObserver;
import rs.zendenix.icmynet.flow.client.ui.event.WrapperCompleteEvent;
import rs.zendenix.icmynet.model.netflow.params.SystemContent;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.axis.format.DateFormat;
import rs.zendenix.icmynet.view.chart.axis.format.DecimalFormat;
import rs.zendenix.icmynet.view.chart.axis.scale.DateTickScale;
import rs.zendenix.icmynet.view.chart.axis.scale.DecimalTickScale;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.PlotUserWidgetsAttachEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.render.AreaRenderer;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.StackAreaRenderer;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.chart.resources.ChartBundle;
import rs.zendenix.icmynet.view.chart.selection.BrighterSelectionStrategy;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.ui.util.SystemContentPresenter;

public class SystemChartWrapper extends Composite implements RequiresResize,
		SimpleObserver {

	interface SystemChartWrapperUiBinder extends
			UiBinder<Widget, SystemChartWrapper> {
	}

	private static SystemChartWrapperUiBinder uiBinder = GWT
			.create(SystemChartWrapperUiBinder.class);
	@UiField
	FlowPanel container;

	/**
	 * Key that markSeries treats like null, clearing any marked series.
	 */
	public static final String TOTAL_KEY = "#TO#";

	private SystemContent content;
	private XYChart chart;
	private ChartAxis xAxis;
	private ChartAxis yAxis;
	private ChartPlot plot;
	private XYRenderer renderer;
	private ClickHandler clickHandler = null;
	private DataSeriesClickEvent.Handler dataClickHandler = null;
	private WrapperCompleteEvent.Handler completeHandler = null;
	/**
	 * Fraction of the data range added above the values on the y-axis; the lower padding is zeroed
	 * in showChart.
	 */
	private double dataPaddingFactor = 0.05;
	private Image renderTypeButton;

	private boolean sampled = false;
	/**
	 * Set when data arrived while the chart had no size and so was not drawn; cleared by each draw
	 * through showChart or redraw.
	 */
	private boolean dataLoaded = false;

	public SystemChartWrapper(SystemContent content) {
		this(content, new StackAreaRenderer(false, true));
	}

	public SystemChartWrapper(SystemContent content, XYRenderer renderer) {
		super();
		this.content = content;
		this.renderer = renderer;
		initWidget(uiBinder.createAndBindUi(this));
		chart = new XYChart();
		chart.setCursor(Style.Cursor.POINTER);
		// Nodes, writes and heap charts get a fixed value-label width of 70; all other contents
		// pass null.
		chart.setFixedValueLabelWidth((!content.isNodes()
				&& !content.isWrites() && !content.isHeap()) ? null : 70);

		RenderProperties axisProperties = new RenderProperties();
		axisProperties.setFillColor("484C48");
		axisProperties.setStrokeColor("484C48");
		axisProperties.setFontFamily("Verdana, Tahoma");
		axisProperties.setFontSize(11);

		xAxis = new ChartAxis("");
		xAxis.setFormat(new DateFormat());
		xAxis.setScale(new DateTickScale());
		xAxis.setProperties(axisProperties);

		yAxis = new ChartAxis("");
		yAxis.setNumberOfTicks(8);
		DecimalFormat decimalFormat = new DecimalFormat();
		if (content.isHeap()) {
			// Heap values are scaled in steps of 1024 instead of 1000.
			decimalFormat.setBase(1024);
		}
		// Nodes and writes use the "#0" pattern; the heap and other contents use the default
		// format built above.
		yAxis.setFormat((content.isNodes() || content.isWrites()) ? new DecimalFormat(
				"#0", true) : decimalFormat);
		yAxis.setScale(new DecimalTickScale());
		yAxis.setProperties(axisProperties);
		yAxis.setPadding(0d, dataPaddingFactor);
		this.plot = new ChartPlot(xAxis, yAxis);
		chart.addPlot(plot);
		container.add(chart);
		chart.addRenderEndHandler(new RenderEndEvent.Handler() {
			@Override
			public void onEnd(RenderEndEvent event) {
				sendTotalPathsToBack();

				// Deferred with scheduleFinally, so the unblock and the completion callback run
				// after the code that handled the render end has returned.
				Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {

					@Override
					public void execute() {
						GlassPanelManager.get(SystemChartWrapper.this)
								.unblock();
						if (completeHandler != null) {
							completeHandler.onWrapperComplete();
						}
					}
				});
			}
		});
		chart.setSelectionStrategy(new BrighterSelectionStrategy());

		chart.addHandler(new PlotUserWidgetsAttachEvent.Handler() {
			@Override
			public void onAttach(PlotUserWidgetsAttachEvent event) {
				// The field is read when the event fires, so the button built below must exist by
				// then; the first draw comes only after it is assigned.
				event.getContainer().add(renderTypeButton);
			}
		}, PlotUserWidgetsAttachEvent.TYPE);
		final boolean isSampled = ViewParameters.getInstance().isSampled();
		// The button shows the mode for the opposite of the current shared sampled setting; the
		// click handler keeps that pairing after it flips the setting.
		this.renderTypeButton = new Image(getRenderButtonImage(!isSampled));
		renderTypeButton.setStyleName(ChartBundle.instance.css().button());
		renderTypeButton.addStyleName(ChartBundle.instance.css().enabled());
		renderTypeButton.setTitle(getRenderButtonTitle(!isSampled));
		renderTypeButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent clickEvent) {
				Image self = (Image) clickEvent.getSource();
				boolean isSampled = ViewParameters.getInstance().isSampled();
				self.setResource(getRenderButtonImage(isSampled));
				self.setTitle(getRenderButtonTitle(isSampled));
				// Flips the shared setting and keeps the local flag equal to it, so needRedraw
				// does not report a mismatch from this click.
				ViewParameters.getInstance().setSampled(!isSampled);
				sampled = !isSampled;
			}
		});
		chart.draw();
	}

	/**
	 * True for any key other than the six byte, packet and flow category constants, compared by
	 * reference.
	 */
	private boolean keyBelongsToTotalDataset(Comparable<?> key) {
		return key != SampleDataCategory.BYTE_NEGATIVE
				&& key != SampleDataCategory.BYTE_POSITIVE
				&& key != SampleDataCategory.PACK_NEGATIVE
				&& key != SampleDataCategory.PACK_POSITIVE
				&& key != SampleDataCategory.FLOW_NEGATIVE
				&& key != SampleDataCategory.FLOW_POSITIVE;
	}

	/**
	 * Runs after every render, so the total series stay drawn beneath the per-direction category
	 * series.
	 */
	private void sendTotalPathsToBack() {
		for (int i = 0; i < chart.getDatasetCount(); i++) {
			XYDataset dataset = chart.getDataset(i);
			if (keyBelongsToTotalDataset(dataset.getKey())) {
				List<PathData> totalPathData = chart.getPathRegistry()
						.getPathData(dataset);
				for (PathData data : totalPathData) {
					data.getPath().sendToBack();
				}
			}
		}
	}

	public void setZoomType(XYChart.ZoomType type) {
		this.chart.setZoomType(type);
	}

	public void resetChartZoom() {
		this.chart.resetZoomDepth();
	}

	public void addDataClickHandler(DataSeriesClickEvent.Handler handler) {
		this.dataClickHandler = handler;
		this.chart.addDataSeriesClickHandler(this.dataClickHandler);
	}

	public void addClickHandler(ClickHandler handler) {
		this.clickHandler = handler;
		this.chart.addClickHandler(this.clickHandler);
	}

	public HandlerRegistration addZoomInEventHandler(ZoomInEvent.Handler handler) {
		return chart.addZoomInEventHandler(handler);
	}

	public HandlerRegistration addZoomOutEventHandler(
			ZoomOutEvent.Handler handler) {
		return chart.addZoomOutEventHandler(handler);
	}

	public void setRenderer(XYRenderer renderer) {
		// The old renderer is taken off the chart before the new one is added. The button is then
		// refreshed because its icon and title depend on whether the renderer is an AreaRenderer.
		chart.removeRenderer(this.renderer);
		this.renderer = renderer;
		chart.addRenderer(renderer);
		final boolean isSampled = ViewParameters.getInstance().isSampled();
		renderTypeButton.setResource(getRenderButtonImage(!isSampled));
		renderTypeButton.setTitle(getRenderButtonTitle(!isSampled));
	}

	public void showChart(IDataLoader idl, Integer chartType) {

		// Keeps the y-axis starting at the data minimum while the upper padding factor still
		// applies.
		yAxis.setLowerPadding(0);
		yAxis.setName(getYAxisTitle(content));
		// Removes only the earlier data, so the axes, plot and handlers set up in the constructor
		// stay in place.
		chart.clearDataOnly();

		XYDataset dataset = idl.getDataset(content);

		chart.addDataset(dataset, plot, renderer);

		SafeHtmlBuilder html = new SafeHtmlBuilder();
		// The title text is escaped and only the bold tags are added as trusted HTML.
		String fixed = html.appendHtmlConstant("<b>")
				.appendEscaped(getChartTitle(content))
				.appendHtmlConstant("</b>").toSafeHtml().asString();
		plot.setTitle(fixed);

		Timeframe timeframe = ViewParameters.getInstance().getTimeframe();
		// Clips the x-axis to the shared timeframe in epoch milliseconds, so the chart spans that
		// range whatever the dataset holds.
		xAxis.setClipRange(timeframe.getStart().getTime(), timeframe.getEnd()
				.getTime());

		// A hidden or zero-sized chart is not drawn; dataLoaded records that a draw is still owed.
		if (chart.getOffsetWidth() > 0 && chart.getOffsetHeight() > 0) {
			chart.draw();
			dataLoaded = false;
		} else {
			dataLoaded = true;
		}
	}

	private String getChartTitle(SystemContent content) {
		// These four contents share the generic time title; every other content gets its field
		// name from the presenter.
		if (content == SystemContent.WRITES
				|| content == SystemContent.ALARMS
				|| content == SystemContent.AGGREGATE
				|| content == SystemContent.EMAIL) {
			return FlowMessages.instance.mainPanelChartTime();
		} else {
			return SystemContentPresenter.getFieldValue(content);
		}

	}

	private String getYAxisTitle(SystemContent content) {
		return SystemContentPresenter.asUnitThroughput(content);
	}

	@Override
	public void onDataLoad(IDataLoader idl, Integer chartType) {
		showChart(idl, chartType);
	}

	@Override
	public void onLoadComplete(IDataLoader source) {}

	@Override
	public void onLoadFailure(IDataLoader source) {
		// On failure no render happens, so no render-end event would unblock the panel; it is
		// unblocked here instead.
		GlassPanelManager.get(this).unblock();
	}

	@Override
	public void onResize() {

		// Skips resizing while the widget is hidden or collapsed, which would otherwise shrink the
		// chart to zero.
		if (getOffsetWidth() == 0 || getOffsetHeight() == 0) return;
		scaleChart(getOffsetWidth(), getOffsetHeight());
	}

	public void redraw() {
		chart.draw();

		// After a full draw the local flag matches the shared setting and no pending data is owed,
		// so needRedraw returns false.
		sampled = ViewParameters.getInstance().isSampled();
		dataLoaded = false;
	}

	private void scaleChart(int width, int height) {

		// Draws only when the size changed; for example, a 400x300 chart in a 500x300 widget is
		// set to 500px by 300px and redrawn.
		if (chart.getOffsetWidth() != width || chart.getOffsetHeight() != height) {
			chart.setWidth(width + "px");
			chart.setHeight(height + "px");
			chart.draw();
		}
	}

	public void markSeries(Comparable<?> key) {
		// A null key or the total key clears the mark.
		if (key == null || key.equals(TOTAL_KEY)) {
			chart.markSeries(null);
		} else {
			// Marks the first series whose key equals the given one; if no dataset holds it, the
			// mark is cleared.
			for (int i = 0; i < chart.getDatasetCount(); i++) {
				XYDataset dataset = chart.getDataset(i);

				for (XYSeries xy : dataset.getAllSeries()) {
					if (xy.getKey().equals(key)) {
						chart.markSeries(xy);
						return;
					}
				}
			}
			chart.markSeries(null);
		}
	}

	/**
	 * True when the shared sampled setting differs from the one last drawn, or when data is
	 * waiting for a draw.
	 */
	public boolean needRedraw() {
		return ViewParameters.getInstance().isSampled() != sampled || dataLoaded;
	}

	public void setSampled(boolean sampled) {
		// Passes the mode to the renderer and updates the button, but leaves the sampled field
		// unchanged.
		this.renderer.setSampled(sampled);

		renderTypeButton.setResource(getRenderButtonImage(!sampled));
		renderTypeButton.setTitle(getRenderButtonTitle(!sampled));
	}

	public void reduceNumberOfTicks(double factor) {
		// The result is truncated to an int, so 8 ticks divided by 2 give 4 and divided by 3 give
		// 2.
		yAxis.setNumberOfTicks((int) (yAxis.getNumberOfTicks() / factor));
	}

	private ImageResource getRenderButtonImage(boolean isSampled) {
		// The icon pair depends on the renderer type: AreaRenderer instances get the line icons
		// and all other renderers the area icons.
		boolean isLineRenderer = (renderer instanceof AreaRenderer);

		if (isSampled) {
			return isLineRenderer ? ChartBundle.instance.stepLineIcon()
					: ChartBundle.instance.stepAreaIcon();
		} else {
			return isLineRenderer ? ChartBundle.instance.lineIcon()
					: ChartBundle.instance.areaIcon();
		}
	}

	private String getRenderButtonTitle(boolean isSampled) {

		// Chooses titles on the same type test as the icons, so the tooltip matches the image
		// shown.
		boolean isLineRenderer = (renderer instanceof AreaRenderer);

		if (isSampled) {
			return isLineRenderer ? FlowMessages.instance
					.mainPanelChartStepLineChartMode() : FlowMessages.instance
					.mainPanelChartStackedBarChartMode();
		} else {
			return isLineRenderer ? FlowMessages.instance
					.mainPanelChartLineChartMode() : FlowMessages.instance
					.mainPanelChartStackedAreaChartMode();
		}
	}
}
