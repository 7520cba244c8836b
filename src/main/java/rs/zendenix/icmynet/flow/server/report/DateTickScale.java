/*
 * Picks a tick spacing in milliseconds from a fixed list of time steps. It falls back to 1, 2, 5
 * or 10 times a power of ten for short ranges and for spans of years. It then widens min and max
 * outward to multiples of the chosen spacing.
 */
package rs.zendenix.icmynet.flow.server.report;

/**
 * Calculate nice tick scale when time values are spaced at certain time
 * interval.
 * <p>
 * Example:
 * <p>
 * DateTickScale s = new DateTickScale();<br>
 * s.calculate(min, max, 20); // if you have approx. 20 ticks
 * <p>
 * s.getScaledMin(); // scaled min<br>
 * s.getScaledMax(); // scaled max<br>
 * s.getTickSpacing();// spacing between the ticks
 */
public class DateTickScale {
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * Kept in ascending order, because the search below compares each step with the next one.
     */
    private static final long[] possibleTicks = new long[] { SECOND, SECOND * 2, SECOND * 5, SECOND * 10,
            SECOND * 30, MINUTE, MINUTE * 2, MINUTE * 5, MINUTE * 10, MINUTE * 30,
            HOUR, HOUR * 2, HOUR * 4, HOUR * 6, HOUR * 8, HOUR * 12,
            DAY, DAY * 2, DAY * 3, DAY * 7,
            DAY * 15, MONTH,
            MONTH * 2, MONTH * 3, MONTH * 6, YEAR };

    private double spacing, min, max;
    private int numberOfTicks;

    public double getTickSpacing() {
        return spacing;
    }

    public double getScaledMin() {
        return min;
    }

    public double getScaledMax() {
        return max;
    }

    public void calculate(double min, double max) {
        calculate(min, max, 10);
    }

    public int getNumberOfTicks() {
        return numberOfTicks;
    }

    public void calculate(double min, double max, int ticks) {
        long lMin = (long) min;
        long lMax = (long) max;
        // ticks must be at least 2, because 1 would divide by zero in this long division.
        long delta = (lMax - lMin) / (ticks - 1);
        spacing = 0;

        // Only ranges longer than ticks/2 seconds use time steps; with 10 ticks, that means more
        // than 5000 ms.
        if ((lMax - lMin) > (ticks / 2) * SECOND) {
            int i;
            for (i = 0; i < possibleTicks.length - 1; i++) {
                // Chooses the first step whose midpoint with the next step lies above delta. For
                // example, 600000 ms over 10 ticks gives a delta of 66666, which is below 90000,
                // so the spacing is one minute.
                if (delta < (possibleTicks[i] + possibleTicks[i + 1]) / 2) {
                    break;
                }
            }
            spacing = possibleTicks[i];
        }

        if (spacing == 0) {
            // A delta of 400 gives magnitude 100 and norm 4, so the spacing is 500. A delta of 0
            // gives magnitude 0 and spacing 0, which falls to the else branch below.
            double magnitude = Math.pow(10, Math.floor(Math.log10(delta)));
            double norm = delta / magnitude;
            long factor;

            if (norm < 1.5) {
                factor = 1;
            } else if (norm < 3) {
                factor = 2;
            } else if (norm < 7.5) {
                factor = 5;
            } else {
                factor = 10;
            }
            spacing = factor * magnitude;
        } else if (spacing == YEAR) {
            // Applies the same 1-2-5-10 rounding to years: a delta of 3 years gives norm 3, which
            // becomes 5 years.
            double yearDelta = delta / (double) YEAR;
            double magnitude = Math.pow(10, Math.floor(Math.log10(yearDelta)));
            double norm = yearDelta / magnitude;
            long factor;

            if (norm < 1.5) {
                factor = 1;
            } else if (norm < 3) {
                factor = 2;
            } else if (norm < 7.5) {
                factor = 5;
            } else {
                factor = 10;
            }
            spacing = factor * YEAR * magnitude;
        }

        if (spacing > 0) {
            // Rounds min down to a multiple of the spacing, then moves max to the first multiple
            // at or above lMax. For example, 65000..610000 with a spacing of 60000 becomes
            // 60000..660000.
            this.min = Math.floor(lMin / spacing) * spacing;
            this.max = this.min;
            while (this.max + spacing <= lMax) {
                this.max += spacing;
            }

            if (this.max < lMax) {
                this.max += spacing;
            }
            // Counts intervals rather than tick marks; the example above gives 10.
            numberOfTicks = (int) ((this.max - this.min) / spacing);
        } else {
            this.min = lMin;
            this.max = lMax;
            spacing = (lMax - lMin) / ticks;
            numberOfTicks = ticks;
        }
    }
}
