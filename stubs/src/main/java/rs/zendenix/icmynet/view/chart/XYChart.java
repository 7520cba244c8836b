package rs.zendenix.icmynet.view.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

import rs.zendenix.icmynet.view.chart.axis.ChartAxis;
import rs.zendenix.icmynet.view.chart.axis.ChartPlot;
import rs.zendenix.icmynet.view.chart.data.xy.XYDatapoint;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.chart.event.DataSeriesClickEvent;
import rs.zendenix.icmynet.view.chart.event.PlotUserWidgetsAttachEvent;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.chart.graphics.PathData;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.chart.render.XYRenderer;
import rs.zendenix.icmynet.view.chart.selection.BrighterSelectionStrategy;

/**
 * Stand-in for the host platform's time chart, drawn as SVG: plots stacked from top to bottom,
 * each with its value axis and datasets, sharing the time axis. A renderer draws a dataset's
 * series as lines or stacked areas, as steps when sampled. A click on a series, a range dragged on
 * the time axis (zoom in) and a double click (zoom out) are announced.
 */
public class XYChart extends Composite {

	public enum ZoomType {
		NONE, X_AXIS
	}

	/** The drawn paths of each dataset. */
	public class PathRegistry {
		public List<PathData> getPathData(XYDataset dataset) {
			List<PathData> paths = pathData.get(dataset);
			return paths != null ? paths : new ArrayList<PathData>();
		}
	}

	private static final String[] PALETTE = { "#4572A7", "#AA4643", "#89A54E", "#80699B", "#3D96AE", "#DB843D" };
	private static int charts;

	private final String id = "xychart" + (charts++);
	private final FlowPanel root = new FlowPanel();
	private final HTML canvas = new HTML();
	private final FlowPanel userWidgets = new FlowPanel();
	private final List<ChartPlot> plots = new ArrayList<ChartPlot>();
	private final List<XYDataset> datasets = new ArrayList<XYDataset>();
	private final Map<XYDataset, ChartPlot> datasetPlots = new HashMap<XYDataset, ChartPlot>();
	private final Map<XYDataset, XYRenderer> datasetRenderers = new HashMap<XYDataset, XYRenderer>();
	private final Map<XYDataset, List<PathData>> pathData = new HashMap<XYDataset, List<PathData>>();
	private final Map<String, PathData> pathsById = new HashMap<String, PathData>();
	private final LinkedList<double[]> zooms = new LinkedList<double[]>();
	private XYRenderer renderer;
	private ZoomType zoomType = ZoomType.NONE;
	private BrighterSelectionStrategy selectionStrategy = new BrighterSelectionStrategy();
	private XYSeries marked;
	private Integer fixedValueLabelWidth;
	private int fontSize = 11;
	private final List<ChartPlot> attachedPlots = new ArrayList<ChartPlot>();
	private double[] shownRange = { 0, 1 };
	private int plotLeft;
	private int plotWidth = 1;
	private int dragStart = -1;

	public XYChart() {
		root.getElement().getStyle().setPosition(Position.RELATIVE);
		userWidgets.getElement().getStyle().setPosition(Position.ABSOLUTE);
		userWidgets.getElement().getStyle().setTop(0, Unit.PX);
		userWidgets.getElement().getStyle().setRight(0, Unit.PX);
		root.add(canvas);
		root.add(userWidgets);
		initWidget(root);
		setStyleName("xyChart");
		canvas.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				EventTarget target = event.getNativeEvent().getEventTarget();
				if (Element.is(target)) {
					PathData path = pathsById.get(Element.as(target).getId());
					if (path != null) {
						fireEvent(new DataSeriesClickEvent(path));
					}
				}
			}
		});
		canvas.addMouseDownHandler(new MouseDownHandler() {
			@Override
			public void onMouseDown(MouseDownEvent event) {
				dragStart = event.getRelativeX(canvas.getElement());
			}
		});
		canvas.addMouseUpHandler(new MouseUpHandler() {
			@Override
			public void onMouseUp(MouseUpEvent event) {
				int dragEnd = event.getRelativeX(canvas.getElement());
				if (zoomType == ZoomType.X_AXIS && dragStart >= 0 && Math.abs(dragEnd - dragStart) > 5) {
					double x1 = toX(Math.min(dragStart, dragEnd));
					double x2 = toX(Math.max(dragStart, dragEnd));
					ZoomInEvent zoom = new ZoomInEvent(x1, x2);
					fireEvent(zoom);
					if (!zoom.isCancelled()) {
						zooms.addLast(new double[] { x1, x2 });
						draw();
					}
				}
				dragStart = -1;
			}
		});
		canvas.addDoubleClickHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				if (zoomType == ZoomType.X_AXIS && !zooms.isEmpty()) {
					zooms.removeLast();
					fireEvent(new ZoomOutEvent());
					draw();
				}
			}
		});
	}

	private double toX(int pixel) {
		double share = Math.max(0, Math.min(1, (pixel - plotLeft) / (double) plotWidth));
		return shownRange[0] + share * (shownRange[1] - shownRange[0]);
	}

	public void setZoomType(ZoomType zoomType) {
		this.zoomType = zoomType;
	}

	public void resetZoomDepth() {
		zooms.clear();
	}

	public void setCursor(Cursor cursor) {
		canvas.getElement().getStyle().setCursor(cursor);
	}

	public void setFixedFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setFixedValueLabelWidth(Integer width) {
		this.fixedValueLabelWidth = width;
	}

	public void setSelectionStrategy(BrighterSelectionStrategy selectionStrategy) {
		this.selectionStrategy = selectionStrategy;
	}

	public void addPlot(ChartPlot plot) {
		if (!plots.contains(plot)) {
			plots.add(plot);
		}
	}

	public void removePlot(ChartPlot plot) {
		plots.remove(plot);
	}

	/** The renderer of the datasets added without one. */
	public void addRenderer(XYRenderer renderer) {
		this.renderer = renderer;
	}

	public void removeRenderer(XYRenderer renderer) {
		if (this.renderer == renderer) {
			this.renderer = null;
		}
	}

	public void addDataset(XYDataset dataset, ChartPlot plot) {
		addDataset(dataset, plot, null);
	}

	public void addDataset(XYDataset dataset, ChartPlot plot, XYRenderer datasetRenderer) {
		if (dataset == null) {
			return;
		}
		datasets.add(dataset);
		datasetPlots.put(dataset, plot);
		if (datasetRenderer != null) {
			datasetRenderers.put(dataset, datasetRenderer);
		}
		plot.getAssignedDatasetKeys().add(dataset.getKey());
	}

	public XYDataset getDataset(int index) {
		return datasets.get(index);
	}

	public int getDatasetCount() {
		return datasets.size();
	}

	/** Removes the datasets; plots, axes and renderers stay. */
	public void clearDataOnly() {
		for (ChartPlot plot : plots) {
			plot.getAssignedDatasetKeys().clear();
		}
		datasets.clear();
		datasetPlots.clear();
		datasetRenderers.clear();
	}

	public PathRegistry getPathRegistry() {
		return new PathRegistry();
	}

	public void markSeries(XYSeries series) {
		marked = series;
		for (Map.Entry<String, PathData> entry : pathsById.entrySet()) {
			if (entry.getKey().endsWith("a") || entry.getKey().endsWith("l")) {
				continue;
			}
			Element element = Document.get().getElementById(entry.getKey());
			if (element != null) {
				element.setAttribute("opacity", String.valueOf(selectionStrategy.opacity(entry.getValue().getSeries() == marked, marked != null)));
			}
		}
	}

	public HandlerRegistration addClickHandler(ClickHandler handler) {
		return canvas.addClickHandler(handler);
	}

	public HandlerRegistration addDataSeriesClickHandler(DataSeriesClickEvent.Handler handler) {
		return addHandler(handler, DataSeriesClickEvent.TYPE);
	}

	public HandlerRegistration addRenderEndHandler(RenderEndEvent.Handler handler) {
		return addHandler(handler, RenderEndEvent.TYPE);
	}

	public HandlerRegistration addZoomInEventHandler(ZoomInEvent.Handler handler) {
		return addHandler(handler, ZoomInEvent.TYPE);
	}

	public HandlerRegistration addZoomOutEventHandler(ZoomOutEvent.Handler handler) {
		return addHandler(handler, ZoomOutEvent.TYPE);
	}

	/** Draws the plots with their datasets at the chart's current size. */
	public void draw() {
		for (ChartPlot plot : plots) {
			if (!attachedPlots.contains(plot)) {
				attachedPlots.add(plot);
				fireEvent(new PlotUserWidgetsAttachEvent(plot, userWidgets));
			}
		}
		int width = Math.max(100, getOffsetWidth());
		int height = Math.max(60, getOffsetHeight());
		plotLeft = fixedValueLabelWidth != null ? fixedValueLabelWidth : 50;
		plotWidth = Math.max(1, width - plotLeft - 10);
		pathData.clear();
		pathsById.clear();
		shownRange = timeRange();
		StringBuilder svg = new StringBuilder("<svg xmlns='http://www.w3.org/2000/svg' width='" + width + "' height='" + height
				+ "' font-size='" + fontSize + "'>");
		int plotHeight = plots.isEmpty() ? height : (height - 20) / plots.size();
		for (int p = 0; p < plots.size(); p++) {
			drawPlot(svg, plots.get(p), p * plotHeight, plotHeight, p == plots.size() - 1);
		}
		svg.append("</svg>");
		canvas.setHTML(svg.toString());
		markSeries(marked);
		fireEvent(new RenderEndEvent());
	}

	private double[] timeRange() {
		if (!zooms.isEmpty()) {
			return zooms.getLast();
		}
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (XYDataset dataset : datasets) {
			for (XYSeries series : dataset.getAllSeries()) {
				for (XYDatapoint point : series.getValues()) {
					min = Math.min(min, point.getX());
					max = Math.max(max, point.getSampleEnd());
				}
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		ChartAxis xAxis = plots.isEmpty() ? null : plots.get(0).getXAxis();
		return xAxis == null ? new double[] { min, max } : xAxis.range(min, max);
	}

	private void drawPlot(StringBuilder svg, ChartPlot plot, int top, int height, boolean withTimeAxis) {
		int titleHeight = plot.getTitle().isEmpty() ? 0 : fontSize + 6;
		int plotTop = top + titleHeight;
		int plotHeight = Math.max(10, height - titleHeight - 4);
		List<XYDataset> shown = new ArrayList<XYDataset>();
		double max = 0, min = 0;
		for (XYDataset dataset : datasets) {
			if (datasetPlots.get(dataset) == plot) {
				shown.add(dataset);
				for (double[] tops : stackTops(dataset)) {
					for (double value : tops) {
						max = Math.max(max, value);
						min = Math.min(min, value);
					}
				}
			}
		}
		double[] yRange = plot.getYAxis().range(min, max);
		svg.append("<text x='").append(plotLeft).append("' y='").append(top + fontSize + 2).append("'>")
				.append(SafeHtmlUtils.htmlEscape(plot.getTitle().replaceAll("<[^>]*>", ""))).append("</text>");
		svg.append("<rect x='").append(plotLeft).append("' y='").append(plotTop).append("' width='").append(plotWidth)
				.append("' height='").append(plotHeight).append("' fill='none' stroke='#ccc'/>");
		ChartAxis yAxis = plot.getYAxis();
		for (double tick : yAxis.ticks(yRange[0], yRange[1])) {
			int y = toPixelY(tick, yRange, plotTop, plotHeight);
			if (yAxis.isShowGuides()) {
				svg.append("<line x1='").append(plotLeft).append("' x2='").append(plotLeft + plotWidth).append("' y1='").append(y)
						.append("' y2='").append(y).append("' stroke='#eee'/>");
			}
			if (yAxis.isShowTickLabels()) {
				svg.append("<text text-anchor='end' x='").append(plotLeft - 3).append("' y='").append(y + 4).append("'>")
						.append(SafeHtmlUtils.htmlEscape(yAxis.getFormat().format(tick))).append("</text>");
			}
		}
		if (yAxis.getName() != null && !yAxis.getName().isEmpty()) {
			svg.append("<text x='2' y='").append(plotTop + fontSize).append("'>").append(SafeHtmlUtils.htmlEscape(yAxis.getName()))
					.append("</text>");
		}
		if (withTimeAxis) {
			ChartAxis xAxis = plot.getXAxis();
			for (double tick : xAxis.ticks(shownRange[0], shownRange[1])) {
				svg.append("<text text-anchor='middle' x='").append(toPixelX(tick)).append("' y='").append(plotTop + plotHeight + fontSize + 2)
						.append("'>").append(SafeHtmlUtils.htmlEscape(xAxis.getFormat().format(tick))).append("</text>");
			}
		}
		for (XYDataset dataset : shown) {
			drawDataset(svg, dataset, yRange, plotTop, plotHeight);
		}
	}

	private List<double[]> stackTops(XYDataset dataset) {
		XYRenderer datasetRenderer = rendererOf(dataset);
		List<double[]> tops = new ArrayList<double[]>();
		double[] previous = null;
		for (XYSeries series : dataset.getAllSeries()) {
			double[] top = new double[series.getValues().size()];
			for (int i = 0; i < top.length; i++) {
				double below = datasetRenderer.isStacked() && previous != null && i < previous.length ? previous[i] : 0;
				top[i] = below + series.getValues().get(i).getY();
			}
			tops.add(top);
			previous = top;
		}
		return tops;
	}

	private XYRenderer rendererOf(XYDataset dataset) {
		XYRenderer own = datasetRenderers.get(dataset);
		return own != null ? own : renderer != null ? renderer : new rs.zendenix.icmynet.view.chart.render.AreaRenderer(false, true);
	}

	private void drawDataset(StringBuilder svg, XYDataset dataset, double[] yRange, int plotTop, int plotHeight) {
		XYRenderer datasetRenderer = rendererOf(dataset);
		List<double[]> tops = stackTops(dataset);
		List<PathData> paths = new ArrayList<PathData>();
		double[] previous = null;
		for (int s = 0; s < dataset.getAllSeries().size(); s++) {
			XYSeries series = dataset.getAllSeries().get(s);
			double[] top = tops.get(s);
			String color = colorOf(dataset, series, s);
			StringBuilder line = new StringBuilder();
			List<? extends XYDatapoint> points = series.getValues();
			for (int i = 0; i < points.size(); i++) {
				XYDatapoint point = points.get(i);
				int y = toPixelY(top[i], yRange, plotTop, plotHeight);
				line.append(line.length() == 0 ? "M" : "L").append(toPixelX(point.getX())).append(',').append(y);
				if (datasetRenderer.isSampled()) {
					line.append("L").append(toPixelX(point.getSampleEnd())).append(',').append(y);
				}
			}
			if (line.length() == 0) {
				continue;
			}
			StringBuilder area = new StringBuilder(line);
			for (int i = points.size() - 1; i >= 0; i--) {
				double below = datasetRenderer.isStacked() && previous != null && i < previous.length ? previous[i] : 0;
				int y = toPixelY(below, yRange, plotTop, plotHeight);
				if (datasetRenderer.isSampled()) {
					area.append("L").append(toPixelX(points.get(i).getSampleEnd())).append(',').append(y);
				}
				area.append("L").append(toPixelX(points.get(i).getX())).append(',').append(y);
			}
			area.append("Z");
			String elementId = id + "-" + datasets.indexOf(dataset) + "-" + s;
			double fillOpacity = datasetRenderer.isFilled() ? (datasetRenderer.isStacked() ? 0.8 : 0.25) : 0;
			svg.append("<g id='").append(elementId).append("'><path id='").append(elementId).append("a' d='").append(area)
					.append("' fill='").append(color).append("' fill-opacity='").append(fillOpacity).append("' stroke='none'/>")
					.append("<path id='").append(elementId).append("l' d='").append(line).append("' fill='none' stroke='").append(color)
					.append(dashed(dataset, series) ? "' stroke-dasharray='4 2" : "").append("' stroke-width='1.5'/><title>").append(SafeHtmlUtils.htmlEscape(String.valueOf(series.getKey())))
					.append("</title></g>");
			PathData path = new PathData(series, elementId);
			paths.add(path);
			pathsById.put(elementId, path);
			pathsById.put(elementId + "a", path);
			pathsById.put(elementId + "l", path);
			previous = top;
		}
		pathData.put(dataset, paths);
	}

	private boolean dashed(XYDataset dataset, XYSeries series) {
		RenderProperties properties = dataset.getProperties(series.getKey());
		return properties != null && properties.isStrokeDashArray();
	}

	private String colorOf(XYDataset dataset, XYSeries series, int index) {
		RenderProperties properties = dataset.getProperties(series.getKey());
		if (properties != null && properties.getFillColor() != null) {
			String color = properties.getFillColor();
			return color.startsWith("#") ? color : "#" + color;
		}
		return PALETTE[index % PALETTE.length];
	}

	private int toPixelX(double x) {
		double span = shownRange[1] - shownRange[0];
		return plotLeft + (int) Math.round(span == 0 ? 0 : (x - shownRange[0]) / span * plotWidth);
	}

	private int toPixelY(double value, double[] range, int top, int height) {
		double span = range[1] - range[0];
		double share = span == 0 ? 0 : (value - range[0]) / span;
		return top + height - (int) Math.round(Math.max(0, Math.min(1, share)) * height);
	}
}
