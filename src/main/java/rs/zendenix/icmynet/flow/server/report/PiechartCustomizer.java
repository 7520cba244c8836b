/*
 * Strips padding, insets, outlines and gaps from a pie chart so the pie fills its area, paints the
 * shadow white and shows "No Data" when the dataset is empty.
 */
package rs.zendenix.icmynet.flow.server.report;

import java.awt.Color;

import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.definition.chart.DRIChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.ui.RectangleInsets;

public class PiechartCustomizer implements DRIChartCustomizer {

    @Override
    public void customize(final JFreeChart chart, final ReportParameters reportParameters) {

        chart.setPadding(new RectangleInsets(0, 0, 0, 0));

        // The cast requires a pie chart; any other plot type throws ClassCastException.
        PiePlot pp = (PiePlot) chart.getPlot();
        pp.setOutlineVisible(false);
        pp.setSectionOutlinesVisible(false);
        pp.setShadowPaint(Color.WHITE);

        pp.setNoDataMessage("No Data");

        pp.setInsets(new RectangleInsets(0, 0, 0, 0));
        pp.setInteriorGap(0);
        pp.setLabelGap(0);
        pp.setLabelPadding(new RectangleInsets(0, 0, 0, 0));
    }

}
