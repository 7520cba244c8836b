/*
 * Configures a DynamicReports time-series chart before it is drawn. The constructor reads the
 * renderer kind and series colours from a ChartDataProvider. customize then replaces the domain
 * axis with a time axis fixed to the request timeframe, adds formatted left and right value axes,
 * picks a line, step or area renderer, hides the legend and paints the series. Tick labels come
 * from two nested NumberFormat subclasses: one turns epoch milliseconds into date text whose
 * pattern depends on tick spacing, and the other scales values to a Magnitude unit with a k, M, G,
 * T or P suffix.
 */
package rs.zendenix.icmynet.flow.server.report.common;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.definition.chart.DRIChartCustomizer;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.Range;
import org.jfree.ui.RectangleInsets;

import rs.zendenix.icmynet.chart.reports.CustomDomainAxis;
import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;

public class FlowChartCustomizer implements DRIChartCustomizer, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set from the renderer enum's name in the constructor; together with line it selects one of
     * four JFreeChart renderers in customize.
     */
    private boolean sampled = false;
    private boolean line;

    private Color[] seriesColors;

    private ChartDataProvider provider;

    /**
     * The renderer kind and colours are read once here, so later changes to the provider's
     * renderer are not reflected; a name containing both LINE and SAMPLED gives a step line.
     */
    public FlowChartCustomizer(ChartDataProvider provider) {
        this.provider = provider;

        ChartRenderer renderer = provider.getRenderer();
        line = renderer.name().contains("LINE");
        sampled = renderer.name().contains("SAMPLED");

        seriesColors = provider.createSeriesColor();
    }

    public void customize(JFreeChart chart, ReportParameters reportParameters) {
        // The request timeframe bounds become the fixed x-axis range and the total span that the
        // label formatter uses to choose patterns.
        long domainFrom = provider.getRequest().getTimeframeFrom().getTime();
        long domainTo = provider.getRequest().getTimeframeTo().getTime();
        Color linePaintColor = new Color(0x484C48);

        //x-osa
        CustomDomainAxis domain = new CustomDomainAxis();
        XYPlot plot = chart.getXYPlot();
        plot.setDomainAxis(domain);
        domain.setMinorTickMarksVisible(false);
        domain.setAxisLinePaint(linePaintColor);
        // Passing true turns auto-ranging off, so the axis shows exactly the requested window
        // however the data is spread; false skips the change event.
        domain.setRange(new Range(domainFrom, domainTo), true, false);

        Font font = domain.getLabelFont().deriveFont(Font.PLAIN, 6);

        // Eight is the tick count handed to DateTickScale, whose computed spacing picks the label
        // pattern.
        domain.setNumberFormatOverride(new TimeFromDoubleFormatter(domainFrom, domainTo, 8));
        domain.setMinorTickMarksVisible(false);
        domain.setTickLabelFont(font);
        domain.setLabelFont(font);

        //y-osa
        NumberAxis value = new CustomValueAxis();
        plot.setRangeAxis(value);
        value.setNumberFormatOverride(new ValueFormatter());
        value.setLabelFont(font);
        value.setTickLabelFont(font);
        value.setAxisLinePaint(linePaintColor);

        // Reserves 30 units on the left and 1 on the right for the range axes, so plot areas line
        // up from chart to chart whatever the label widths.
        plot.setFixedRangeAxisSpace(new DomainAxisSpace(30.0));

        // line with sampled gives XYStepRenderer, line alone StandardXYItemRenderer, sampled alone
        // XYStepAreaRenderer, and neither XYAreaRenderer.
        XYItemRenderer renderer;
        if (line) {
            renderer = sampled ? new XYStepRenderer() : new StandardXYItemRenderer();
        } else {
            renderer = sampled ? new XYStepAreaRenderer() : new XYAreaRenderer();
        }
        plot.setRenderer(renderer);

        plot.setInsets(new RectangleInsets(0.0, 0.0, 0.0, 0.0));

        NumberAxis rightValueAxis = new CustomValueAxis();
        rightValueAxis.setNumberFormatOverride(new ValueFormatter());
        rightValueAxis.setAxisLinePaint(linePaintColor);
        rightValueAxis.setTickMarksVisible(false);
        plot.setRangeAxis(1, rightValueAxis);
        plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
        // Mapping dataset 0 to both axes makes each one range over the same data, so the
        // right-hand labels match the left.
        plot.mapDatasetToRangeAxes(0, Arrays.asList(0, 1));

        //legend
        chart.getLegend().visible = false;

        // Must run after setRenderer, because it paints whichever renderer the plot holds at that
        // moment; a later renderer swap would lose the colours.
        assignSeriesPaint(chart);
    }

    /**
     * Series i receives seriesColors[i]; a null or empty array leaves the renderer's default
     * paints, as do series beyond the array length.
     */
    private void assignSeriesPaint(JFreeChart chart) {
        if (seriesColors != null && seriesColors.length > 0) {
            XYItemRenderer renderer = chart.getXYPlot().getRenderer();
            for (int i = 0; i < seriesColors.length; i++) {
                renderer.setSeriesPaint(i, seriesColors[i]);
            }
        }
    }

    private class DomainAxisSpace extends AxisSpace {
        private static final long serialVersionUID = 1L;

        private DomainAxisSpace(double safeSpace) {
            setLeft(safeSpace);
            setRight(1.0);
        }
    }

    /**
     * Renders x-axis values, which are epoch milliseconds, as date text; the pattern is chosen per
     * call from the tick spacing and the total span fixed at construction.
     */
    private class TimeFromDoubleFormatter extends NumberFormat {
        private static final long serialVersionUID = 1L;
        private static final long SECOND = 1000L;
        private static final long MINUTE = 60 * 1000L;
        private static final long DAY = 24 * 60 * 60 * 1000L;
        /**
         * MONTH and YEAR are fixed 30-day and 365-day approximations used only as thresholds.
         */
        private static final long MONTH = 30 * 24 * 60 * 60 * 1000L;
        private static final long YEAR = 365 * 24 * 60 * 60 * 1000L;

        /**
         * Fallback pattern, used by parse and on the branch without a tick scale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd hh:mm");
        private DateTickScale dateScale = new DateTickScale();
        private long totalRangeSpan;

        public TimeFromDoubleFormatter(long domainFrom, long domainTo, int numberOfTicks) {
            dateScale.calculate(domainFrom, domainTo, numberOfTicks);
            totalRangeSpan = domainTo - domainFrom;
        }

        @Override
        public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
            // The cast drops fractional milliseconds before formatting.
            return format((long) number, result, fieldPosition);
        }

        @Override
        public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
            Date dateToFormat = new Date(number);

            if (dateScale != null) {
                // Spacing is compared against the millisecond constants: a spacing of 3,600,000
                // exceeds MINUTE but not DAY, so a one-day window, being under two days, gives
                // "HH:mm", while a seven-day window gives "dd/MM, HH:mm".
                long tickSpacing = (long) dateScale.getTickSpacing();

                SimpleDateFormat dateTimeFormat;
                if (tickSpacing <= SECOND) {
                    dateTimeFormat = new SimpleDateFormat("mm:ss.SSS");
                } else if (tickSpacing <= MINUTE) {
                    dateTimeFormat = new SimpleDateFormat("HH:mm:ss");
                } else if (tickSpacing <= DAY) {
                    if (totalRangeSpan < 2 * DAY) {
                        dateTimeFormat = new SimpleDateFormat("HH:mm");
                    } else {
                        dateTimeFormat = new SimpleDateFormat("dd/MM, HH:mm");
                    }
                } else if (tickSpacing <= MONTH) {
                    dateTimeFormat = new SimpleDateFormat("dd/MM");
                } else if (tickSpacing <= YEAR) {
                    // Within a span of less than a year, month names alone are shown; longer spans
                    // add the year.
                    if (totalRangeSpan < YEAR) {
                        dateTimeFormat = new SimpleDateFormat("MMM");
                    } else {
                        dateTimeFormat = new SimpleDateFormat("MMM yyyy");
                    }
                } else {
                    dateTimeFormat = new SimpleDateFormat("yyyy");
                }

                result.append(dateTimeFormat.format(dateToFormat));
            } else {
                result.append(dateFormat.format(dateToFormat));
            }

            return result;
        }

        @Override
        public Number parse(String source, ParsePosition parsePosition) {
            Number result = null;

            try {
                // Parses the whole string with the fallback pattern, ignoring parsePosition, and
                // returns epoch milliseconds boxed as a Long.
                result = dateFormat.parse(source).getTime();
            } catch (ParseException e) {
                // unparseable input yields null
            }

            return result;
        }
    }

    /**
     * Formats axis values scaled to a Magnitude unit, with the sign written separately and up to
     * two decimals from the default "###.##" pattern; until prepare picks a unit, values are shown
     * unscaled.
     */
    public class ValueFormatter extends NumberFormat {
        private static final long serialVersionUID = 1L;

        private NumberFormat numberFormat;
        private Magnitude magnitude;
        /**
         * Divisor applied per step in prepare; the resulting index still selects a Magnitude,
         * whose factors are powers of 1000.
         */
        private double base = 1000;

        public ValueFormatter() {
            this("###.##");
        }

        @Override
        public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
            if (magnitude == null) {
                magnitude = Magnitude.PLAIN;
            }

            String sign = "";
            if (number < 0) {
                sign = "-";
            }

            number = Math.abs(number);
            // With KILO, -1500 becomes sign "-" and 1.5, giving "-1.5 k"; with PLAIN the empty
            // suffix leaves a trailing space, as in "12 ".
            number /= magnitude.getFactor();

            return result.append(sign).append(numberFormat.format(number)).append(" ").append(magnitude.getSuffix());
        }

        @Override
        public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
            return format((double) number, result, fieldPosition);
        }

        @Override
        public Number parse(String source, ParsePosition parsePosition) {
            return null;
        }

        public ValueFormatter(String pattern) {
            numberFormat = new DecimalFormat(pattern);
        }

        public void setBase(double base) {
            this.base = base;
        }

        /**
         * Picks the unit from the larger absolute bound: for [-2,500,000, 100] the max 2,500,000
         * divides to 2,500 and then to 2.5, giving index 2, MEGA. The loop stops at PETA, so
         * larger values show as large multiples of P.
         */
        public void prepare(Range range) {
            magnitude = Magnitude.PLAIN;

            int i = 0;
            double max = Math.max(Math.abs(range.getLowerBound()), Math.abs(range.getUpperBound()));
            while (max > base && i < Magnitude.values().length - 1) {
                max /= base;
                i++;
            }

            magnitude = Magnitude.values()[i];
        }

        /**
         * Gives the same text as format(double) but returns a String; a null value throws on
         * doubleValue.
         */
        public String format(Number value) {
            if (magnitude == null) {
                magnitude = Magnitude.PLAIN;
            }

            Double dVal = value.doubleValue();

            String sign = "";
            if (dVal < 0) {
                sign = "-";
            }
            dVal = Math.abs(dVal);

            dVal = dVal / magnitude.getFactor();

            return sign + numberFormat.format(dVal) + " " + magnitude.getSuffix();
        }
    }

    /**
     * Units are ordered by increasing factor; prepare relies on this order, using the ordinal as
     * the number of divisions by base.
     */
    private enum Magnitude {
        PLAIN(1L, ""),
        KILO(1000L, "k"),
        MEGA(1000 * 1000L, "M"),
        GIGA(1000 * 1000 * 1000L, "G"),
        TERA(1000 * 1000 * 1000 * 1000L, "T"),
        PETA(1000L * 1000 * 1000 * 1000 * 1000, "P");

        private long factor;
        private String suffix;

        private Magnitude(long factor, String suffix) {
            this.factor = factor;
            this.suffix = suffix;
        }

        public long getFactor() {
            return factor;
        }

        public String getSuffix() {
            return suffix;
        }
    }

}
