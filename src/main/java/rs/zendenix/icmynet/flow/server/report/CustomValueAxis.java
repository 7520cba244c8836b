/*
 * A JFreeChart number axis that, when asked for its format override, first lets a ValueFormatter
 * adapt itself to the axis's current range.
 */
package rs.zendenix.icmynet.flow.server.report;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberAxis;

public class CustomValueAxis extends NumberAxis {
    private static final long serialVersionUID = 1L;

    @Override
    public NumberFormat getNumberFormatOverride() {
        NumberFormat format = super.getNumberFormatOverride();
        if (format instanceof FlowChartCustomizer.ValueFormatter) {
            ((FlowChartCustomizer.ValueFormatter) format).prepare(getRange());
        }
        return format;
    }
}
