/*
 * Shows network-flow data from a SmartDataLoad either as a time-based throughput chart (one or two
 * XY plots sharing a date x axis) or as one or two pie charts of per-element sums. Data arrives
 * through onDataLoad, which clears the drawnCharts cache and calls showChart; showChart sets up
 * axes, titles and datasets or fills the pie datasets, and redraw and scaleChart do the actual XY
 * rendering. drawnCharts is the shared state that records which views are already rendered, so
 * repeated calls skip work. Anything that changes the look (a resize, a renderer swap, a sampling
 * change, invalidateRender) removes entries so the next call draws again. The glass panel is
 * blocked before an XY redraw and unblocked when rendering ends, when loading fails, or right
 * after the pies are drawn.
 */
package rs.zendenix.icmynet.flow.client.ui.wrappers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptException;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.zendenix.icmynet.chart.PieChart;
import rs.zendenix.icmynet.chart.data.PieDatapoint;
import rs.zendenix.icmynet.chart.data.PieDataset;
import rs.zendenix.icmynet.chart.event.PieClickEvent;
import rs.zendenix.icmynet.chart.renderer.PieRenderer;
import rs.zendenix.icmynet.chart.util.IntPoint;
import rs.zendenix.icmynet.flow.client.FlowModule;
import rs.zendenix.icmynet.flow.client.locale.FlowMessages;
import rs.zendenix.icmynet.flow.client.ui.common.SampleDataCategory;
import rs.zendenix.icmynet.flow.client.ui.common.TitlePresenter;
import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SmartDataLoad;
import rs.zendenix.icmynet.flow.client.ui.dataloader.SummaryElement;
import rs.zendenix.icmynet.flow.client.ui.event.DataLoadObserver;
import rs.zendenix.icmynet.flow.client.ui.event.WrapperCompleteEvent;
import rs.zendenix.icmynet.flow.shared.ChartTitleBuilder;
import rs.zendenix.icmynet.model.netflow.params.ChartType;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.params.Element;
import rs.zendenix.icmynet.model.netflow.params.Selector;
import rs.zendenix.icmynet.model.netflow.params.Type;
import rs.zendenix.icmynet.flow.client.ui.common.ViewInfo;
import rs.zendenix.icmynet.utility.Colors;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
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
import rs.zendenix.icmynet.view.commons.locale.CommonsMessages;
import rs.zendenix.icmynet.view.commons.locale.EnumTranslator;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.util.ColorUtil;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.ui.util.ContentPresenter;

/**
 * Implements RequiresResize so a layout parent can call onResize, and DataLoadObserver so the data
 * loader can push new data, load failures and load completion into it.
 */
public class ChartWrapper extends Composite implements RequiresResize, DataLoadObserver {

	/**
	 * Name of the summary row that removeElement strips before sorting; it is also the label of
	 * the grey remainder slice that drawPieChart adds.
	 */
	private static final String OTHERS_ROW_NAME = "Others";

	/**
	 * Name of the summary row that holds the overall sums; it is stripped before sorting and
	 * appended back after the pies are drawn.
	 */
	private static final String TOTAL_ROW_NAME = "Total";

	/**
	 * Key that markSeries treats like null: it clears the series mark instead of searching for a
	 * series.
	 */
	public static final String TOTAL_KEY = "#TO#";

	public static final int CHART_LEFT_PADDING = 70;

	public static final int CHART_RIGHT_PADDING = 10;

	/**
	 * Added to the label distance only in normal mode, so full-size pies get extra room around
	 * their labels.
	 */
	public static final int PIE_CHART_PADDING = 10;

	/**
	 * The binder object.
	 */
	private static ChartWrapperUiBinder uiBinder = GWT.create(ChartWrapperUiBinder.class);

	/**
	 * The root element of the ChartWrapper UIBinder.
	 */
	@UiField
	FlowPanel container;

	private Content content;

	/**
	 * XYChart object.
	 */
	private XYChart chart;

	private ChartAxis xAxis;

	private ChartAxis yAxisPrimary;

	private ChartAxis yAxisSecondary;

	private ChartPlot primaryPlot;

	private ChartPlot secondaryPlot;

	private PieChart pieChartLeft;

	private PieDataset pieChartDatasetLeft;

	private PieChart pieChartRight;

	private PieDataset pieChartDatasetRight;

	private ClickHandler clickHandler = null;

	private DataSeriesClickEvent.Handler dataClickHandler = null;

	private WrapperCompleteEvent.Handler completeHandler = null;

	private boolean miniMode = false;

	private boolean midiMode = false;

	/**
	 * Cache of views already rendered since the last invalidation; redraw, showChart, markSeries
	 * and markPiece check it before doing work.
	 */
	private ArrayList<ChartView> drawnCharts;

	private XYRenderer renderer;

	/**
	 * Fraction used as the upper padding of both y axes, and as the lower padding of the primary
	 * axis in some single-plot cases.
	 */
	private double dataPaddingFactor = 0.05;

	private Image renderTypeButton;

	/**
	 * Set true on every redraw and real rescale, and false by invalidateRender; callers read it
	 * through isValidRender.
	 */
	private boolean validRender = true;

	/**
	 * Chart type from the last showChart call; scaleChart uses it to redraw the XY chart only in
	 * THROUGHPUT mode.
	 */
	private ChartType chartType;

	/**
	 * Applied to the chart only on the next scaleChart call that sees new dimensions.
	 */
	private int fontSize = 11;

	/**
	 * Charts that can be drawn on the panel. These should be added to
	 * drawnCharts when they are drawn on the screen. The charts in this list
	 * will not be drawn again to reduce load. The list should be cleared when
	 * the images on ChartWrapper are scaled so they are all updated.
	 */
	public enum ChartView {
		THROUGHPUT, PIE_LEFT, PIE_RIGHT
	}

	/**
	 * Constructor for ChartWrapper, renderer is StackAreaRenderer.
	 *
	 * @param content
	 *            - {@link Content}
	 */
	public ChartWrapper(Content content) {
		this(content, new StackAreaRenderer(false, true));
	}

	/**
	 * Constructor for ChartWrapper.
	 *
	 * @param content
	 *            - {@link Content}
	 * @param renderer
	 *            - {@link XYRenderer}
	 */
	public ChartWrapper(Content content, XYRenderer renderer) {

		this.content = content;
		this.renderer = renderer;

		// The button is given the inverse of the current sampled flag, so its icon and tooltip
		// show the mode a click would switch to, not the active one.
		boolean sampled = ViewParameters.getInstance().isSampled();
		renderTypeButton = new Image(getRenderButtonImage(!sampled));
		renderTypeButton.setTitle(getRenderButtonTitle(!sampled));

		drawnCharts = new ArrayList<ChartView>();

		initWidget(uiBinder.createAndBindUi(this));

		// pie chart
		final int dimension = 300;

		renderTypeButton.setStyleName(ChartBundle.instance.css().button());
		renderTypeButton.addStyleName(ChartBundle.instance.css().enabled());

		// main chart
		chart = new XYChart();

		chart.setCursor(Style.Cursor.POINTER);

		pieChartLeft = new PieChart(dimension, dimension);
		pieChartLeft.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);

		pieChartRight = new PieChart(dimension, dimension);
		pieChartRight.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);

		// the renderer
		int center = dimension >> 1;
		// With dimension 300 the centre is 150 and the starting radius 135, which leaves 15 pixels
		// around each pie.
		pieChartDatasetLeft = new PieDataset(new PieRenderer(new IntPoint(center, center), center - 15));
		pieChartDatasetLeft.getRenderer().setLegend(false);
		pieChartDatasetLeft.getRenderer().setSelectedPieceDistance(10);
		pieChartLeft.setDataset(pieChartDatasetLeft);

		pieChartDatasetRight = new PieDataset(new PieRenderer(new IntPoint(center, center), center - 15));
		pieChartDatasetRight.getRenderer().setLegend(false);
		pieChartDatasetRight.getRenderer().setSelectedPieceDistance(10);
		pieChartRight.setDataset(pieChartDatasetRight);

		RenderProperties axisProperties = new RenderProperties();
		axisProperties.setFillColor("484C48");
		axisProperties.setStrokeColor("484C48");
		axisProperties.setFontFamily("Verdana, Tahoma");
		axisProperties.setFontSize(11);


		// one x axis shared by two plots, each with its own y axis
		xAxis = new ChartAxis("");
		xAxis.setFormat(new DateFormat());
		xAxis.setScale(new DateTickScale());
		xAxis.setProperties(axisProperties);

		yAxisPrimary = new ChartAxis(getYAxisTitle(content));
		yAxisPrimary.setNumberOfTicks(8);
		yAxisPrimary.setFormat(new DecimalFormat());
		yAxisPrimary.setScale(new DecimalTickScale());
		yAxisPrimary.setProperties(axisProperties);
		yAxisPrimary.setPadding(0.0, dataPaddingFactor);

		// The primary plot is always on the chart; the secondary plot built below is added or
		// removed by showChart depending on isPlusPlus.
		primaryPlot = new ChartPlot(xAxis, yAxisPrimary);

		chart.addPlot(primaryPlot);
		chart.addRenderer(renderer);

		yAxisSecondary = new ChartAxis(getYAxisTitle(content));
		yAxisSecondary.setNumberOfTicks(4);
		yAxisSecondary.setFormat(new DecimalFormat());
		yAxisSecondary.setScale(new DecimalTickScale());
		yAxisSecondary.setProperties(axisProperties);
		yAxisSecondary.setPadding(0.0, dataPaddingFactor);

		secondaryPlot = new ChartPlot(xAxis, yAxisSecondary);

		container.add(chart);

		// The render-end callback runs after every XY draw, so the total paths are pushed back and
		// the glass panel is released after each redraw.
		chart.addRenderEndHandler(new RenderEndEvent.Handler() {
			public void onEnd(RenderEndEvent event) {

				// INFO svih 6 elemenata se ucitavaju serijom, nisu
				// nikako usklajeni, pa trenutak-dva nakon sto zavrsi
				// ucitavanje, skoci total da zaklanja ostale. Ovo vraca total
				// nazad na dno gde mu je mesto.
				sendTotalPathsToBack();

				// Unblock glass panel once the current event loop finishes
				Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {

					public void execute() {

						GlassPanelManager.get(ChartWrapper.this).unblock();

						if (completeHandler != null) {
							completeHandler.onWrapperComplete();
						}
					}
				});
			}
		});

		chart.setSelectionStrategy(new BrighterSelectionStrategy());

		// Whenever the chart attaches user widgets to a plot, the render-type button is placed
		// only in the primary plot's container.
		chart.addHandler(new PlotUserWidgetsAttachEvent.Handler() {
			public void onAttach(PlotUserWidgetsAttachEvent event) {
				if (event.getPlot() == primaryPlot) {
					event.getContainer().add(renderTypeButton);
				}
			}
		}, PlotUserWidgetsAttachEvent.TYPE);

		// The click flips the global sampled flag in ViewParameters and sets the icon for the old
		// value, which is again the mode a further click would select.
		renderTypeButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent clickEvent) {
				Image self = (Image) clickEvent.getSource();

				boolean isSampled = ViewParameters.getInstance().isSampled();

				self.setResource(getRenderButtonImage(isSampled));
				self.setTitle(getRenderButtonTitle(isSampled));

				ViewParameters.getInstance().setSampled(!isSampled);
			}
		});
	}

	/**
	 * An AreaRenderer counts as a line renderer here; any other renderer, such as the default
	 * StackAreaRenderer, gets the area or step-area icons.
	 */
	private ImageResource getRenderButtonImage(boolean isSampled) {
		boolean isLineRenderer = renderer instanceof AreaRenderer;
		if (isSampled) {
			if (isLineRenderer) {
				return ChartBundle.instance.stepLineIcon();
			} else {
				return ChartBundle.instance.stepAreaIcon();
			}
		} else {
			if (isLineRenderer) {
				return ChartBundle.instance.lineIcon();
			} else {
				return ChartBundle.instance.areaIcon();
			}
		}
	}

	private String getRenderButtonTitle(boolean isSampled) {
		boolean isLineRenderer = renderer instanceof AreaRenderer;
		if (isSampled) {
			if (isLineRenderer) {
				return FlowMessages.instance.mainPanelChartStepLineTooltip();
			} else {
				return FlowMessages.instance.mainPanelChartStackedBarTooltip();
			}
		} else {
			if (isLineRenderer) {
				return FlowMessages.instance.mainPanelChartLineChartTooltip();
			} else {
				return FlowMessages.instance.mainPanelChartStackedAreaTooltip();
			}
		}
	}

	/**
	 * Compares by identity against the six per-series categories; any other key, including the
	 * TOTAL_* categories, counts as a total dataset.
	 */
	private boolean keyBelongsToTotalDataset(Comparable<?> key) {
		return key != SampleDataCategory.BYTE_NEGATIVE && key != SampleDataCategory.BYTE_POSITIVE
				&& key != SampleDataCategory.PACK_NEGATIVE && key != SampleDataCategory.PACK_POSITIVE
				&& key != SampleDataCategory.FLOW_NEGATIVE && key != SampleDataCategory.FLOW_POSITIVE;
	}

	/**
	 * @return the chart content type.
	 */
	public Content getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the chart content type to set.
	 */
	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * Visits every dataset on the chart and sends each path of the total datasets to the back, so
	 * the total areas sit behind the per-series areas.
	 */
	private void sendTotalPathsToBack() {
		for (int i = 0; i < chart.getDatasetCount(); i++) {
			XYDataset dataset = chart.getDataset(i);
			if (keyBelongsToTotalDataset(dataset.getKey())) {
				List<PathData> totalPathData = chart.getPathRegistry().getPathData(dataset);
				for (PathData data : totalPathData) {
					data.getPath().sendToBack();
				}
			}
		}
	}

	/**
	 * Fills one pie from a sorted list: up to topN positive values become coloured slices, and the
	 * rest of the total becomes a grey Others slice. Example: values 50, 30, 20, 10, total 120,
	 * topN 3 gives slices 50, 30, 20 (sum 100) and Others 20. With singleElement set, no Others
	 * slice is added. With an empty list nothing is added, but the dataset is still rendered.
	 */
	private void drawPieChart(PieDataset dataSet, List<SummaryElement> list, int topN, boolean leftChart,
			boolean singleElement) {

		Double others = new Double(0);
		if (!list.isEmpty()) {

			for (int i = 0; i < topN && i < list.size(); i++) {

				SummaryElement se = list.get(i);
				// The left pie uses positive sums and the right pie negative sums, both for the
				// current content type.
				Long value = (leftChart) ? se.getSumPositive(content) : se.getSumNegative(content);

				// Zero or negative values get no slice, but they still count toward topN.
				if (value > 0) {

					// At this point others holds the sum of the drawn slices; it becomes the
					// remainder further down.
					others += value;

					dataSet.addDatapoint(new PieDatapoint(se.getName(), new Double(value), se));
					String color = getColor(se.getKey());

					dataSet.getRenderer().getGraphicalData(i).setFillColor(color);
					dataSet.getRenderer().getGraphicalData(i).setStrokeColor(ColorUtil.darker(color));
				}
			}

			Long total = null;

			if (leftChart) {

				// The total is read from the first element of the list only, and only when that
				// element has a total for the chosen sign.
				if (list.get(0).getTotalSumPositive() != null) {
					total = list.get(0).getTotalSumPositive(content);
				}
			} else {
				if (list.get(0).getTotalSumNegative() != null) {
					total = list.get(0).getTotalSumNegative(content);
				}
			}

			if (total != null) {

				// Remainder = total minus drawn sum, e.g. 120 - 100 = 20; a remainder of zero or
				// less adds no slice.
				others = singleElement ? 0 : total - others;

				if (others > 0) {

					dataSet.addDatapoint(new PieDatapoint(OTHERS_ROW_NAME, others, others));

					// The Others slice was just appended, so its graphical data sits at the last
					// datapoint index.
					dataSet.getRenderer().getGraphicalData(dataSet.getDatapoints().size() - 1).setFillColor("#A0A0A0");
					dataSet.getRenderer().getGraphicalData(dataSet.getDatapoints().size() - 1)
							.setStrokeColor(ColorUtil.darker("#A0A0A0"));
				}
			}
		}

		dataSet.render();
	}

	/**
	 * The colour comes from the absolute hash of the key, so a key gets the same colour on both
	 * pies and across redraws.
	 */
	private String getColor(String key) {
		return Colors.getInstance().get(Math.abs(key.hashCode()));
	}

	/**
	 * Method to display the chart of the corresponding type.
	 *
	 * @param sdl
	 *            - {@link SmartDataLoad}
	 * @param chartType
	 *            - {@link ChartType}
	 */
	public void showChart(SmartDataLoad sdl, ChartType chartType) {
		// THROUGHPUT builds the XY chart; every other chart type takes the pie branch.
		this.chartType = chartType;
		if (chartType == ChartType.THROUGHPUT) {

			ChartTitleBuilder titleBuilder = ChartTitleBuilder.create(sdl.getType(), sdl.getSelectors(), content,
					(CommonDisplayItem) sdl.getIdentifier());

			// The pies are taken out and the XY chart is put back only if it is detached, so it is
			// never added twice.
			container.remove(pieChartLeft);
			container.remove(pieChartRight);

			if (chart.getParent() == null) {
				container.add(chart);
			}

			// Axis, dataset and title setup is skipped while the throughput view is still cached.
			if (!drawnCharts.contains(ChartView.THROUGHPUT)) {

				// Order: per-series positive, per-series negative, total positive, total negative;
				// a content type outside the three known ones yields null entries.
				SampleDataCategory[] categories = new SampleDataCategory[4];
				categories[0] = getCategory(content, 1);
				categories[1] = getCategory(content, -1);
				categories[2] = getTotalCategory(content, 1);
				categories[3] = getTotalCategory(content, -1);

				// In plus-plus mode a second plot holds the negative data, and each y axis gets 4
				// ticks instead of 8.
				if (sdl.isPlusPlus()) {
					chart.addPlot(secondaryPlot);
					yAxisPrimary.setNumberOfTicks(4);
					yAxisPrimary.setLowerPadding(0.0);
					// In mini mode the unit title moves to the x axis, because setMiniMode blanks
					// the y-axis names.
					if (miniMode) {
						xAxis.setName(getYAxisTitle(content));
					} else {
						yAxisPrimary.setName(getYAxisTitle(content));
						yAxisSecondary.setName(getYAxisTitle(content));
					}
				} else {
					// Without plus-plus the secondary plot is dropped and its dataset keys
					// cleared, so negative data goes back to the primary plot.
					chart.removePlot(secondaryPlot);
					secondaryPlot.getAssignedDatasetKeys().clear();
					yAxisPrimary.setNumberOfTicks(8);
					// Lower padding is 0 when there is no grouping, or for CONVERSATION data whose
					// element is neither USER nor PATTERN_SUBNET; otherwise it is
					// dataPaddingFactor.
					yAxisPrimary
							.setLowerPadding(sdl.getSelectors().getGrouping().isEmpty() || (sdl.getType().equals(
									Type.CONVERSATION)
									&& (!sdl.getElement().equals(Element.USER) && !sdl.getElement().equals(
											Element.PATTERN_SUBNET))) ? 0.0 : dataPaddingFactor);
					if (miniMode) {
						xAxis.setName(getYAxisTitle(content));
					} else {
						yAxisPrimary.setName(getYAxisTitle(content));
					}
				}

				// Clearing here, where we know that the ChartWrapper will
				// need to be redrawn.
				chart.clearDataOnly();
				for (SampleDataCategory category : categories) {
					XYDataset dataset = sdl.getDataset(category);
					// Null or empty datasets are skipped, so a missing category adds nothing to
					// the chart.
					if (dataset != null && dataset.getSeriesCount() > 0) {
						ChartPlot plot;
						// Positive categories always go to the primary plot; negative ones go to
						// the secondary plot only in plus-plus mode.
						if (category.sign() > 0) {
							plot = primaryPlot;
						} else {
							plot = sdl.isPlusPlus() ? secondaryPlot : primaryPlot;
						}
						chart.addDataset(dataset, plot);
					}
				}

				// Plot titles are set only in full-size mode; mini and midi charts keep whatever
				// titles they already have.
				if (!miniMode && !midiMode) {

					SafeHtmlBuilder html = new SafeHtmlBuilder();
					String title = titleBuilder.reset().title().description().get();
					// The exact text "Untagged" is replaced by its localized form before it is
					// escaped into the bold title.
					if (title.equals("Untagged")) {
						title = CommonsMessages.instance.menuPanelUntagged();
					}
					String fixed = html.appendHtmlConstant("<b>").appendEscaped(title).appendHtmlConstant("</b>")
							.toSafeHtml().asString();

					// Each plot's title is the shared bold title followed by a localized header of
					// its own selectors (primary or non-primary).
					String primarySelectors = titleBuilder.reset().selectors(true).get();
					primaryPlot.setTitle(fixed + TitlePresenter.getLocalizedHeader(primarySelectors));

					if (sdl.isPlusPlus()) {
						String nonPrimarySelectors = titleBuilder.reset().selectors(false).get();
						secondaryPlot.setTitle(fixed + TitlePresenter.getLocalizedHeader(nonPrimarySelectors));
					}
				}

				// The x axis is clipped to the globally selected timeframe, given as start and end
				// times.
				Timeframe timeframe = ViewParameters.getInstance().getTimeframe();
				xAxis.setClipRange(timeframe.getStart().getTime(), timeframe.getEnd().getTime());
			}
		} else {
			// Pie mode: the XY chart and right pie are taken out, and the left pie is added only
			// when the container is empty, so it is never added twice.
			chart.removeFromParent();
			container.remove(pieChartRight);
			if (container.getWidgetCount() == 0) {
				container.add(pieChartLeft);
			}

			// With a single selected key, the list holds only that element, or is empty if the key
			// is not found.
			List<SummaryElement> list = sdl.getSingleSelectedKey() == null ? sdl.getSummary() : getSingleSummary(sdl);
			String fieldValue = ContentPresenter.getFieldValue(content);

			if (!drawnCharts.contains(ChartView.PIE_LEFT)) {

				// Both pie datasets are cleared together, so the right pie is rebuilt whenever the
				// left one is.
				pieChartDatasetLeft.clear();
				pieChartDatasetRight.clear();

				if (!sdl.getSelectors().getGrouping().isEmpty()) {
					pieChartDatasetLeft.setLabel(PieDataset.PieChartLabelPosition.BOTTOM,
							fieldValue + " " + createChartLabel(sdl, 0));
				} else {
					pieChartDatasetLeft.setLabel(PieDataset.PieChartLabelPosition.BOTTOM, fieldValue);
				}

				// Total and Others rows are pulled out so they are not sorted among the items;
				// they are appended back after drawing, leaving Others and then Total at the end
				// of the list.
				SummaryElement total = removeElement(list, TOTAL_ROW_NAME);
				SummaryElement others = removeElement(list, OTHERS_ROW_NAME);

				for (SummaryElement se : list) {
					se.setCompareType(SummaryElement.CompareType.SUMPOS);
				}

				// Sorted in reverse order after each element's compare type is set to positive
				// sum, so the largest positive sums come first for the topN cut.
				Collections.sort(list, Collections.reverseOrder());

				// If only the Total row was present, the pie shows that row alone as a single
				// slice with no Others slice.
				if (list.isEmpty() && total != null) {
					ArrayList<SummaryElement> totalList = new ArrayList<SummaryElement>();
					totalList.add(total);
					drawPieChart(pieChartDatasetLeft, totalList, sdl.getTopN(), true, true);
				} else {
					drawPieChart(pieChartDatasetLeft, list, sdl.getTopN(), true, sdl.getSingleSelectedKey() != null);
				}
				drawnCharts.add(ChartView.PIE_LEFT);

				if (others != null) {
					list.add(others);
				}

				if (total != null) {
					list.add(total);
				}
			}

			// The right pie is shown only when there is grouping, and not for a conversation with
			// exactly one grouping selector; its label uses the second grouping selector.
			if (!sdl.getSelectors().getGrouping().isEmpty()
					&& (sdl.getType() != Type.CONVERSATION || sdl.getSelectors().getGrouping().size() != 1)) {

				container.add(pieChartRight);
				pieChartDatasetRight.setLabel(PieDataset.PieChartLabelPosition.BOTTOM,
						fieldValue + " " + createChartLabel(sdl, 1));

				if (!drawnCharts.contains(ChartView.PIE_RIGHT)) {

					SummaryElement total = removeElement(list, TOTAL_ROW_NAME);
					SummaryElement others = removeElement(list, OTHERS_ROW_NAME);

					// Re-sorted by negative sum for the right pie, then sorted back by positive
					// sum, so the list is left in the same order as after the left pie.
					for (SummaryElement se : list) {
						se.setCompareType(SummaryElement.CompareType.SUMNEG);
					}

					Collections.sort(list, Collections.reverseOrder());

					if (list.isEmpty() && total != null) {
						ArrayList<SummaryElement> totalList = new ArrayList<SummaryElement>();
						totalList.add(total);
						drawPieChart(pieChartDatasetRight, totalList, sdl.getTopN(), false, true);
					} else {
						drawPieChart(pieChartDatasetRight, list, sdl.getTopN(), false,
								sdl.getSingleSelectedKey() != null);
					}
					drawnCharts.add(ChartView.PIE_RIGHT);

					for (SummaryElement se : list) {
						se.setCompareType(SummaryElement.CompareType.SUMPOS);
					}

					Collections.sort(list, Collections.reverseOrder());

					if (others != null) {
						list.add(others);
					}

					if (total != null) {
						list.add(total);
					}

				}
			}

			// The pies were rendered inside drawPieChart, so the glass panel can be released here
			// without waiting for a render-end event.
			GlassPanelManager.get(this).unblock();
		}

	}

	/**
	 * In user-related views the SRC and DST selectors are labelled upload and download; other
	 * selectors and views use the enum translation.
	 */
	private String createChartLabel(SmartDataLoad sdl, int index) {

		Selector selector = sdl.getSelectors().getGrouping().get(index);

		EnumTranslator enumTranslator = new EnumTranslator();

		if (isUserRelatedView()) {
			switch (selector) {
			case SRC:
				return FlowMessages.instance.mainPanelUpload();
			case DST:
				return FlowMessages.instance.mainPanelDownload();
			default:
				return enumTranslator.getText(selector);
			}
		} else {
			return enumTranslator.getText(selector);
		}
	}

	private boolean isUserRelatedView() {
		ViewInfo viewInfo = ViewParameters.getInstance().getViewInfo();
		return viewInfo.equals(ViewInfo.USER_MAPPING_VIEW) || viewInfo.equals(ViewInfo.ALL_USERS_OVERVIEW)
				|| viewInfo.equals(ViewInfo.USER_DOMAIN_OVERVIEW);
	}

	/**
	 * Returns a list holding at most the first summary element whose key matches the selected key,
	 * or an empty list if none matches.
	 */
	private List<SummaryElement> getSingleSummary(SmartDataLoad sdl) {

		List<SummaryElement> listic = new ArrayList<SummaryElement>();
		for (SummaryElement se : sdl.getSummary()) {
			if (se.getKey().equals(sdl.getSingleSelectedKey())) {
				listic.add(se);
				return listic;
			}
		}

		return listic;
	}

	/**
	 * Clears the whole cache so every view is rebuilt, and wraps the load in a single-key
	 * SmartDataLoad when a key is selected.
	 */
	public void onDataLoad(SmartDataLoad sdl) {
		drawnCharts.clear();

		SmartDataLoad sdlToUse = sdl.getSingleSelectedKey() != null ? new SmartDataLoad(sdl, sdl.getSingleSelectedKey())
				: sdl;

		showChart(sdlToUse, sdlToUse.getChartType());
	}

	/**
	 * A null key reloads the full data; otherwise only the series for that key is shown. The XY
	 * chart is then drawn at once.
	 */
	public void loadJustOneSeries(SmartDataLoad sdl, Comparable<?> key) {

		SmartDataLoad newSDL = null;

		if (key != null) {
			newSDL = new SmartDataLoad(sdl, key);
		}

		if (newSDL != null) {
			onDataLoad(newSDL);
		} else {
			onDataLoad(sdl);
		}

		redraw();
	}

	public void onLoadComplete(SmartDataLoad sdl) {
	}

	/**
	 * Only the glass panel is released on failure; the charts keep their previous content.
	 */
	public void onLoadFailure(SmartDataLoad sdl) {
		GlassPanelManager.get(this).unblock();
	}

	/**
	 * Each call stores the handler and registers it on the XY chart again, so earlier
	 * registrations stay active.
	 */
	public void addDataClickHandler(DataSeriesClickEvent.Handler handler) {

		dataClickHandler = handler;
		chart.addDataSeriesClickHandler(dataClickHandler);
	}

	public void addLeftPieClickHander(PieClickEvent.Handler handler) {

		pieChartLeft.addPieClickHandler(handler);
	}

	public void addRightPieClickHander(PieClickEvent.Handler handler) {

		pieChartRight.addPieClickHandler(handler);
	}

	/**
	 * One handler is registered for clicks on the XY chart and on both pies.
	 */
	public void addClickHandler(ClickHandler handler) {

		clickHandler = handler;
		chart.addClickHandler(clickHandler);
		pieChartLeft.addDomHandler(clickHandler, ClickEvent.getType());
		pieChartRight.addDomHandler(clickHandler, ClickEvent.getType());
	}

	public HandlerRegistration addZoomInEventHandler(ZoomInEvent.Handler handler) {
		return chart.addZoomInEventHandler(handler);
	}

	public HandlerRegistration addZoomOutEventHandler(ZoomOutEvent.Handler handler) {
		return chart.addZoomOutEventHandler(handler);
	}

	/**
	 * Maps content and sign (positive or not) to the per-series category; unknown content gives
	 * null.
	 */
	private SampleDataCategory getCategory(Content content, int sign) {
		switch (content) {
		case BYTES:
			return sign > 0 ? SampleDataCategory.BYTE_POSITIVE : SampleDataCategory.BYTE_NEGATIVE;
		case PACKETS:
			return sign > 0 ? SampleDataCategory.PACK_POSITIVE : SampleDataCategory.PACK_NEGATIVE;
		case FLOWS:
			return sign > 0 ? SampleDataCategory.FLOW_POSITIVE : SampleDataCategory.FLOW_NEGATIVE;
		default:
			return null;
		}
	}

	/**
	 * Same mapping as getCategory but to the TOTAL_* categories.
	 */
	private SampleDataCategory getTotalCategory(Content content, int sign) {
		switch (content) {
		case BYTES:
			return sign > 0 ? SampleDataCategory.TOTAL_BYTE_POSITIVE : SampleDataCategory.TOTAL_BYTE_NEGATIVE;
		case PACKETS:
			return sign > 0 ? SampleDataCategory.TOTAL_PACK_POSITIVE : SampleDataCategory.TOTAL_PACK_NEGATIVE;
		case FLOWS:
			return sign > 0 ? SampleDataCategory.TOTAL_FLOW_POSITIVE : SampleDataCategory.TOTAL_FLOW_NEGATIVE;
		default:
			return null;
		}
	}

	private String getYAxisTitle(Content content) {
		switch (content) {
		case BYTES:
			return FlowMessages.instance.mainPanelChartBitsS();
		case PACKETS:
			return FlowMessages.instance.mainPanelChartPacketsS();
		case FLOWS:
			return FlowMessages.instance.mainPanelChartFlowsS();
		default:
			return null;
		}
	}

	/**
	 * Skipped when the chart already has these dimensions. Otherwise it clears the cache, resizes
	 * the XY chart and lays out the two pies side by side with equal gaps.
	 */
	private void scaleChart(int width, int height) {

		// Don't scale if dimensions are the same.
		if (this.chart.getOffsetWidth() != width || this.chart.getOffsetHeight() != height) {

			this.chart.setFixedFontSize(fontSize);
			if (miniMode) {
				this.chart.setFixedValueLabelWidth(fontSize > 10 ? 48 : 35);
			}

			drawnCharts.clear();

			this.chart.setWidth(width + "px");
			this.chart.setHeight(height + "px");

			validRender = true;

			// INFO picture doesn't look right if chart fails to
			// draw on time
			if (chartType == ChartType.THROUGHPUT) {
				// The panel is blocked before the redraw and released by the render-end handler.
				GlassPanelManager.get(this).block();
				redraw();
			}

			// pie chart

			// set the dimension for the pie charts
			int pieWidth = (width >> 1) - 1;
			// Each pie gets half the width minus one pixel; both are inline-block, so they sit
			// next to each other.
			pieChartLeft.setWidth(pieWidth);
			pieChartLeft.setHeight(height);

			pieChartRight.setWidth(pieWidth);
			pieChartRight.setHeight(height);

			// calculate the pie radius and redraw charts
			int pieDimension = pieWidth > height ? height : pieWidth;
			// Example for 800x300 in normal mode: pieWidth 399, pieDimension 300, label distance
			// 40, radius 150 - 40 = 110, padding (800 - 440) / 3 = 120, left centre x 230, right
			// centre x 240 + 330 - 399 = 171, centre y 150. That gives 120-pixel gaps at the edges
			// and between the pies.
			int radii = (pieDimension >> 1) - getLabelDistance();

			int internalPadding = (width - (radii << 2)) / 3;

			int leftCenterX = internalPadding + radii;
			// The right centre is computed in whole-container coordinates and then shifted by
			// pieWidth into the right pie's own coordinates.
			int rightCenterX = (internalPadding << 1) + 3 * radii - pieWidth;

			int centerY = height >> 1;

			pieChartDatasetLeft.getRenderer().setCenter(new IntPoint(leftCenterX, centerY));
			pieChartDatasetLeft.getRenderer().setRadii(radii);

			pieChartDatasetRight.getRenderer().setCenter(new IntPoint(rightCenterX, centerY));
			pieChartDatasetRight.getRenderer().setRadii(radii);

			// A pie is rendered and marked drawn only if it has datapoints; empty pies stay out of
			// the cache.
			if (!pieChartDatasetLeft.getDatapoints().isEmpty()) {
				pieChartLeft.render();
				drawnCharts.add(ChartView.PIE_LEFT);

			}

			if (!pieChartDatasetRight.getDatapoints().isEmpty()) {
				pieChartRight.render();
				drawnCharts.add(ChartView.PIE_RIGHT);
			}
		}
	}

	/**
	 * Space reserved around a pie for labels: 20 in mini mode, 24 in midi mode, 10 + 14 + 16 = 40
	 * otherwise.
	 */
	private int getLabelDistance() {

		final int factor = 2;
		int labelHeight = 14;

		if (miniMode) {
			return (labelHeight + ((factor) * (3)));
		}
		if (midiMode) {
			return (labelHeight + ((factor) * (5)));
		}

		return (PIE_CHART_PADDING + labelHeight + ((factor) * (8)));
	}

	/**
	 * Sets the miniMode field to true.
	 */
	public void setMiniMode() {

		// Sets a fixed value-label width of 48; scaleChart later sets 48 or 35 depending on the
		// font size.
		this.chart.setCursor(Style.Cursor.POINTER);

		this.chart.setFixedValueLabelWidth(48);

		miniMode = true;

		// The y axes drop their guides and names and show only min and max; the x axis hides tick
		// labels, and zooming is turned off.
		yAxisPrimary.setNumberOfTicks(4).setShowGuides(false).setShowOnlyMinAndMax(true).setName("");
		yAxisSecondary.setNumberOfTicks(4).setShowGuides(false).setShowOnlyMinAndMax(true).setName("");
		xAxis.setNumberOfTicks(4).setShowGuides(false).setShowTickLabels(false);
		this.chart.setZoomType(XYChart.ZoomType.NONE);

		// Slices no longer move out when selected, and labels sit closer to the pie.
		pieChartDatasetLeft.getRenderer().setSliceMoving(false);
		pieChartDatasetLeft.getRenderer().setLabelDistance(3);

		pieChartDatasetRight.getRenderer().setSliceMoving(false);
		pieChartDatasetRight.getRenderer().setLabelDistance(3);
	}

	/**
	 * Sets the midiMode field to true.
	 */

	public void setMidiMode() {

		chart.setCursor(Style.Cursor.POINTER);

		midiMode = true;

        // Midi mode uses a label distance of 5 but keeps slice moving, unlike mini mode.
        pieChartDatasetLeft.getRenderer().setLabelDistance(5);
        pieChartDatasetRight.getRenderer().setLabelDistance(5);
		yAxisPrimary.setNumberOfTicks(4).setShowGuides(false).setShowOnlyMinAndMax(true).setName("");
		yAxisSecondary.setNumberOfTicks(4).setShowGuides(false).setShowOnlyMinAndMax(true).setName("");
		xAxis.setNumberOfTicks(4).setShowGuides(false).setShowTickLabels(false);
		chart.setZoomType(XYChart.ZoomType.NONE);
	}

	public void setZoomType(XYChart.ZoomType type) {
		chart.setZoomType(type);
	}

	/**
	 * Resets the zoom depth.
	 */
	public void resetChartZoom() {
		this.chart.resetZoomDepth();
	}

	/**
	 * @see com.google.gwt.user.client.ui.RequiresResize#onResize()
	 */
	public void onResize() {
		// Making sure that no scaling is done when ChartWrapper's container is
		// zero-sized.
		if (container.getOffsetWidth() != 0 && container.getOffsetHeight() != 0) {
			scaleChart(container.getOffsetWidth(), container.getOffsetHeight());
		}
	}

	public boolean isSampled() {
		return renderer.isSampled();
	}

	public void setSampled(boolean sampled) {

		// The throughput view is invalidated only when the sampled flag really changes; the button
		// again shows the opposite mode.
		if (renderer.isSampled() != sampled) {
			drawnCharts.remove(ChartView.THROUGHPUT);
		}

		renderer.setSampled(sampled);

		// set the new render button
		renderTypeButton.setResource(getRenderButtonImage(!sampled));
		renderTypeButton.setTitle(getRenderButtonTitle(!sampled));
	}

	public boolean needRedraw() {
		// True while the throughput view is missing from the cache, which is also when redraw
		// would draw.
		return !drawnCharts.contains(ChartView.THROUGHPUT);
	}

	/**
	 * Redraws the chart if it has not been drawn before.
	 */
	public void redraw() {

		// THROUGHPUT is added before draw so the view counts as drawn once drawing starts. On a
		// JavaScriptException the whole cache is cleared so the next call tries again, and the
		// glass panel is released.
		if (!drawnCharts.contains(ChartView.THROUGHPUT)) {

			try {

				// Mark this wrapper as the one currently rendering
				FlowModule.currentRendering = this;

				drawnCharts.add(ChartView.THROUGHPUT);
				validRender = true;
				chart.draw();
			} catch (JavaScriptException e) {
				drawnCharts.clear();
				GWT.log("Chart draw failed", e);
				GlassPanelManager.get(this).unblock();
			}
		}
	}

	/**
	 * Searches from the end and removes the last element with that name; returns null and leaves
	 * the list as it was if there is none.
	 */
	private SummaryElement removeElement(List<SummaryElement> list, String name) {

		for (int i = list.size() - 1; i >= 0; i--) {

			if (list.get(i).getName().equals(name)) {
				return list.remove(i);
			}
		}
		return null;
	}

	interface ChartWrapperUiBinder extends UiBinder<Widget, ChartWrapper> {
	}

	public void addWrapperCompleteHandler(WrapperCompleteEvent.Handler completeHandler) {
		this.completeHandler = completeHandler;
	}

	/**
	 * Does nothing until the throughput view is drawn; null or TOTAL_KEY clears the mark, any
	 * other key marks each series with that key in every dataset.
	 */
	public void markSeries(Comparable<?> key) {

		if (!drawnCharts.contains(ChartView.THROUGHPUT)) {
			return;
		}

		if (key != null && !key.equals(TOTAL_KEY)) {
			for (int i = 0; i < chart.getDatasetCount(); i++) {
				XYDataset dataset = chart.getDataset(i);
				for (XYSeries xy : dataset.getAllSeries()) {
					if (xy.getKey().equals(key)) {
						chart.markSeries(xy);
					}
				}
			}
		} else {
			chart.markSeries(null);
		}
	}

	// marking a pie slice re-renders the whole pie chart
	public void markPiece(Comparable<?> key, boolean isLeftPie) {

		// Does nothing until that pie is drawn. With two or fewer slices the selection is left as
		// it is and the pie is only re-rendered.
		if (!drawnCharts.contains((isLeftPie) ? ChartView.PIE_LEFT : ChartView.PIE_RIGHT)) {
			return;
		}

		PieChart chart = isLeftPie ? pieChartLeft : pieChartRight;
		PieDataset dataset = isLeftPie ? pieChartDatasetLeft : pieChartDatasetRight;

		List<PieDatapoint> datapoints = dataset.getDatapoints();
		if (datapoints.size() > 2) {
			for (int i = 0; i < datapoints.size(); i++) {
				PieDatapoint pdp = datapoints.get(i);
				Object userObj = pdp.getUserObject();
				if (userObj instanceof SummaryElement) {
					// Slices backed by a summary element are selected by key; the Others slice,
					// whose user object is its Double value, is selected only for that fixed key.
					pdp.setSelected(((SummaryElement) userObj).getKey().equals(key));
				} else {
					pdp.setSelected("#OT#".equals(key));
				}
			}
		}

		chart.render();
	}

	public XYRenderer getRenderer() {
		return renderer;
	}

	public void clearDrawnCharts() {
		drawnCharts.clear();
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setRenderer(XYRenderer renderer) {
		// Swapping the renderer drops the cached throughput view; the button is refreshed from the
		// global sampled flag and shows the opposite mode.
		drawnCharts.remove(ChartView.THROUGHPUT);
		chart.removeRenderer(this.renderer);

		this.renderer = renderer;
		chart.addRenderer(renderer);

		boolean isSampled = ViewParameters.getInstance().isSampled();
		renderTypeButton.setResource(getRenderButtonImage(!isSampled));
		renderTypeButton.setTitle(getRenderButtonTitle(!isSampled));
	}

	public boolean isValidRender() {
		return validRender;
	}

	public void invalidateRender() {
		// Clears the flag and every cached view, so the next redraw, showChart or rescale rebuilds
		// all of them.
		this.validRender = false;
		this.drawnCharts.clear();
	}
}
