/*
 * Strips a pie chart's padding, outlines, insets and gaps so the pie fills its cell, paints the
 * shadow white and sets "No Data" as the message for an empty dataset.
 */
package rs.zendenix.icmynet.flow.server.report.common;

import java.awt.Color;

import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.definition.chart.DRIChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.ui.RectangleInsets;

public class PiechartCustomizer implements DRIChartCustomizer {
    private static final long serialVersionUID = 1L;

    @Override
    public void customize(JFreeChart chart, ReportParameters reportParameters) {
        chart.setPadding(new RectangleInsets(0.0, 0.0, 0.0, 0.0));

        // The cast throws ClassCastException if this customizer is attached to a chart whose plot
        // is not a PiePlot.
        PiePlot piePlot = (PiePlot) chart.getPlot();
        piePlot.setOutlineVisible(false);
        piePlot.setSectionOutlinesVisible(false);
        piePlot.setShadowPaint(Color.WHITE);
        piePlot.setNoDataMessage("No Data");
        piePlot.setInsets(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
        piePlot.setInteriorGap(0.0);
        piePlot.setLabelGap(0.0);
        piePlot.setLabelPadding(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
    }
}
