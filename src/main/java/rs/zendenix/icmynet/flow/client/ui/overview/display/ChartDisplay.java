/*
 * Contract for a resizable XY chart view that keeps its datasets apart from drawing: datasets are
 * cleared and added one by one, title, sampling flag, zoom type and chart mode are set, and draw
 * takes a timeframe.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.display;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.RequiresResize;

import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.XYChart;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.event.ZoomInEvent;
import rs.zendenix.icmynet.view.chart.event.ZoomOutEvent;
import rs.zendenix.icmynet.view.commons.util.state.Timeframe;

public interface ChartDisplay extends RequiresResize {

    void clearDataSets();

    void addDataSet(XYDataset dataset);

    void setChartTitle(SafeHtml title);

    void setSampled(boolean isSampled);

    void draw(Timeframe timeframe);

    void setZoomType(XYChart.ZoomType zoomType);

    /**
     * Zoom gestures reach callers only through these handlers; each returned HandlerRegistration
     * lets the caller remove its handler again.
     */
    HandlerRegistration addZoomInEventHandler(ZoomInEvent.Handler handler);

    HandlerRegistration addZoomOutEventHandler(ZoomOutEvent.Handler handler);

    void resetZoom();

    boolean isSampled();

    void setPlusOnlyChart();

    void setPlusMinusChart();

    Content getContent();
}
