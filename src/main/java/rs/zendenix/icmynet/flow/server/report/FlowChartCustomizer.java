/*
 * Turns a DynamicReports time-series chart into the flow chart layout. The constructor reads the
 * provider's renderer name and series colours once. customize, called with the built JFreeChart,
 * replaces the domain axis with one pinned to the request's timeframe and adds a left value axis
 * and a mirrored right one. It then picks one of four item renderers, hides the legend and paints
 * the series. Domain labels come from a formatter whose date pattern depends on tick spacing;
 * value labels are divided by a decimal magnitude and get its suffix.
 */
package rs.zendenix.icmynet.flow.server.report;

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

import rs.zendenix.icmynet.flow.client.ui.common.ChartRenderer;
import rs.zendenix.icmynet.view.chart.axis.scale.DateTickScale;

public class FlowChartCustomizer implements DRIChartCustomizer, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both flags come from the renderer name: line chooses lines over filled areas, sampled
     * chooses stepped over straight segments, and together they select one of four renderers in
     * customize.
     */
    private boolean line;
    private boolean sampled = false;
    private Color[] seriesColors;
    private ChartDataProvider provider;

    public FlowChartCustomizer(ChartDataProvider provider) {
        this.provider = provider;
        ChartRenderer renderer = provider.getRenderer();
        line = renderer.name().contains("LINE");
        sampled = renderer.name().contains("SAMPLED");
        // Colours are fetched once here and reused on every customize call; entry i paints series
        // i.
        seriesColors = provider.createSeriesColor();
    }

    @Override
    public void customize(JFreeChart chart, ReportParameters reportParameters) {

        // The timeframe bounds, in epoch milliseconds, become the domain range and also feed the
        // tick-label formatter.
        long domain_from = provider.getRequest().getTimeframeFrom().getTime();
        long domain_to = provider.getRequest().getTimeframeTo().getTime();
        Color linePaintColor = new Color(0x484C48);

        CustomDomainAxis domain = new CustomDomainAxis();
        XYPlot plot = chart.getXYPlot();
        plot.setDomainAxis(domain);
        domain.setMinorTickMarksVisible(false);
        domain.setAxisLinePaint(linePaintColor);
        // Turning auto-range off pins the axis to the requested window even when the data covers
        // only part of it; notification is off because the axis is still being configured.
        domain.setRange(new Range(domain_from, domain_to), true, false);
        // One plain 8-point font, derived from the new axis's label font, serves the tick and axis
        // labels of the domain and left value axes.
        Font font = domain.getLabelFont().deriveFont(Font.PLAIN, 8f);
        // The domain holds millisecond timestamps as plain numbers, so this formatter turns each
        // tick value back into a date; 8 is the tick count given to the scale that decides the
        // label pattern.
        domain.setNumberFormatOverride(new TimeFromDoubleFormatter(domain_from, domain_to, 8));
        domain.setMinorTickMarksVisible(false);
        domain.setTickLabelFont(font);
        domain.setLabelFont(font);

        NumberAxis value = new CustomValueAxis();
        plot.setRangeAxis(value);
        value.setNumberFormatOverride(new ValueFormatter());
        value.setLabelFont(font);
        value.setTickLabelFont(font);
        value.setAxisLinePaint(linePaintColor);

        // Fixing the range-axis space at 30 on the left and 1 on the right keeps the plot area
        // from resizing to fit the value labels.
        plot.setFixedRangeAxisSpace(new DomainAxisSpace(30d));

        // Line plus sampled gives steps, line alone joined points, sampled alone stepped areas,
        // and neither gives plain filled areas.
        XYItemRenderer itemRenderer;
        if (line) {
            itemRenderer = sampled ? new XYStepRenderer() : new StandardXYItemRenderer();
        } else {
            itemRenderer = sampled ? new XYStepAreaRenderer() : new XYAreaRenderer();
        }
        plot.setRenderer(itemRenderer);

        plot.setInsets(new RectangleInsets(0, 0, 0, 0));
        // The second range axis has no tick marks; the dataset is mapped to both axes, so its
        // labels on the right mirror the left axis.
        NumberAxis rightValueAxis = new CustomValueAxis();
        rightValueAxis.setNumberFormatOverride(new ValueFormatter());
        rightValueAxis.setAxisLinePaint(linePaintColor);
        rightValueAxis.setTickMarksVisible(false);

        plot.setRangeAxis(1, rightValueAxis);
        plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
        plot.mapDatasetToRangeAxes(0, Arrays.asList(0, 1));

        chart.getLegend().visible = false;

        // Paints go last because they belong to the renderer installed above; set before
        // setRenderer they would stay on the replaced renderer.
        assignSeriesPaint(chart);
    }

    /**
     * With null or empty colours the renderer keeps its default series paints.
     */
    private void assignSeriesPaint(JFreeChart chart) {

        if (seriesColors != null && seriesColors.length > 0) {
            XYItemRenderer renderer = chart.getXYPlot().getRenderer();
            for (int i = 0; i < seriesColors.length; i++) {
                renderer.setSeriesPaint(i, seriesColors[i]);
            }
        }
    }

    /**
     * Axis space with the given left width and a right width of 1, used to fix the room the range
     * axes take.
     */
    private class DomainAxisSpace extends AxisSpace {

        private static final long serialVersionUID = 1L;

        private DomainAxisSpace(double width) {
            setLeft(width);
            setRight(1);
        }
    }

    /**
     * Formats millisecond tick values as dates whose pattern depends on the tick spacing computed
     * at construction and on the length of the whole window.
     */
    private class TimeFromDoubleFormatter extends NumberFormat {

        private static final long serialVersionUID = 1L;

        private static final long SECOND = 1000;
        private static final long MINUTE = 60 * SECOND;
        private static final long DAY = 24 * 60 * MINUTE;
        /**
         * MONTH and YEAR are fixed 30- and 365-day lengths used only as thresholds.
         */
        private static final long MONTH = 30 * DAY;
        private static final long YEAR = 365 * DAY;

        /**
         * Fallback pattern for when there is no scale, and the only pattern parse understands.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd hh:mm");
        private DateTickScale dateScale;
        private long totalRangeSpan;

        public TimeFromDoubleFormatter(long min, long max, int numberOfTicks) {
            dateScale = new DateTickScale();
            dateScale.calculate(min, max, numberOfTicks);
            // Window length, which decides whether day-level labels need a date and month-level
            // labels a year.
            totalRangeSpan = max - min;
        }

        @Override
        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            // Fractional milliseconds are truncated before formatting.
            return format((long) number, toAppendTo, pos);
        }

        @Override
        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            Date dateToFormat = new Date(number);

            SimpleDateFormat dateTimeFormat;
            if (dateScale != null) {
                // The spacing in milliseconds picks the first pattern whose threshold it does not
                // exceed; for example an hourly spacing over a 12-hour window reaches the DAY
                // branch with a span under two days and prints HH:mm, while over a 3-day window it
                // prints dd/MM, HH:mm.
                long tickSpacing = (long) dateScale.getTickSpacing();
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
                    // Up to yearly spacing, month names alone suffice inside one year; longer
                    // windows add the year.
                    if (totalRangeSpan < YEAR) {
                        dateTimeFormat = new SimpleDateFormat("MMM");
                    } else {
                        dateTimeFormat = new SimpleDateFormat("MMM yyyy");
                    }
                } else {
                    dateTimeFormat = new SimpleDateFormat("yyyy");
                }

                toAppendTo.append(dateTimeFormat.format(dateToFormat));
            } else {
                toAppendTo.append(dateFormat.format(dateToFormat));
            }
            return toAppendTo;
        }

        @Override
        public Number parse(String source, ParsePosition parsePosition) {
            try {
                return dateFormat.parse(source).getTime();
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /**
     * Formats values by dividing by the current Magnitude factor and appending its suffix; the
     * sign is kept apart so the pattern only ever sees the absolute value.
     */
    public class ValueFormatter extends NumberFormat {

        private static final long serialVersionUID = 1L;

        private NumberFormat numberFormat;
        private Magnitude magnitude;
        private double base = 1000;

        public ValueFormatter() {
            this("###.##");
        }

        @Override
        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            // Formatting before prepare falls back to PLAIN, so raw values are shown.
            if (magnitude == null) {
                magnitude = Magnitude.PLAIN;
            }
            String sign = "";
            if (number < 0) {
                sign = "-";
            }
            // For example -1500 with KILO becomes 1.5 after division and prints as -1.5 k; with
            // PLAIN the space is still appended before the empty suffix.
            number = Math.abs(number);
            number = number / magnitude.getFactor();
            return toAppendTo.append(sign).append(numberFormat.format(number)).append(" ").append(magnitude.getSuffix());
        }

        @Override
        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            return format((double) number, toAppendTo, pos);
        }

        @Override
        public Number parse(String source, ParsePosition parsePosition) {
            return null;
        }

        public ValueFormatter(String pattern) {
            // The pattern ###.## keeps at most two decimals and uses no grouping separator.
            numberFormat = new DecimalFormat(pattern);
        }

        /**
         * Base is the step between magnitudes in prepare; the default 1000 matches the Magnitude
         * factors.
         */
        public void setBase(double base) {
            this.base = base;
        }

        /**
         * Divides the larger absolute bound by base until it is at most base, counting divisions;
         * a range of 0 to 2,500,000 with base 1000 divides to 2500 then 2.5 and selects MEGA.
         * customize never calls it, so its formatters start with PLAIN.
         */
        public void prepare(Range range) {
            magnitude = Magnitude.PLAIN;
            double absMax = Math.max(Math.abs(range.getLowerBound()), Math.abs(range.getUpperBound()));
            int i = 0;
            while (absMax > base && i < Magnitude.values().length) {
                absMax /= base;
                i++;
            }
            magnitude = Magnitude.values()[i];
        }

        /**
         * Same scaling as format(double, ...) but returns a new String; 1234567 with MEGA gives
         * 1.23 M.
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
            dVal /= magnitude.getFactor();
            return sign + numberFormat.format(dVal) + " " + magnitude.getSuffix();
        }
    }

    /**
     * Ascending decimal magnitudes; prepare picks the constant whose index equals the number of
     * divisions, so this order must be kept.
     */
    private enum Magnitude {
        PLAIN(1, ""), KILO(1000, "k"), MEGA(1000000, "M"), GIGA(1000000000, "G"), TERA(1000000000000L, "T"), PETA(1000000000000000L, "P");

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
