/*
 * Picks tick spacing and rounded bounds for a time axis in milliseconds. calculate must run before
 * the getters, which return what the last call stored. Spacing comes from calendar steps, from a
 * 1, 2, 5 or 10 step for short ranges, or from whole-year multiples.
 */
package rs.zendenix.icmynet.flow.server.report.common;

public class DateTickScale {
	
	private static final long SECOND = 1000;
	private static final long MINUTE = 1000 * 60;
	private static final long HOUR = 1000 * 60 * 60;
	private static final long DAY = 1000 * 60 * 60 * 24;
	private static final long MONTH = DAY * 30;
	private static final long YEAR = 365 * DAY;
	
	/**
	 * Candidate spacings in milliseconds; months count as 30 days and years as 365.
	 */
	private static final long[] possibleTicks = {
			SECOND,
			SECOND * 2,
			SECOND * 5,
			SECOND * 10,
			SECOND * 30,
			MINUTE,
			MINUTE * 2,
			MINUTE * 5,
			MINUTE * 10,
			MINUTE * 30,
			HOUR,
			HOUR * 2,
			HOUR * 4,
			HOUR * 6,
			HOUR * 8,
			HOUR * 12,
			DAY,
			DAY * 2,
			DAY * 3,
			DAY * 7,
			15 * DAY,	// Half-month tick
			MONTH,
			2 * MONTH,
			3 * MONTH,
			6 * MONTH,
			YEAR
	};
	
	private double spacing;
	private double min;
	private double max;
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
    	long lMin = (long)min;
        long lMax = (long)max;
        // Example: 0 to 3,600,000 with 10 ticks gives delta 400,000.
        long delta = (lMax-lMin)/(ticks-1);
        spacing = 0.0;
        // Calendar steps apply only when the range exceeds ticks/2 seconds.
        if ((lMax - lMin) > (ticks / 2) * SECOND) {
        	// Show ticks of precise time values if interval is longer than some threshold
	    	int i;
	        for (i = 0; i < possibleTicks.length - 1; ++i) {
	        	// Stops at the nearest candidate: 400,000 stops at five minutes, since its
	        	// midpoint with ten minutes is 450,000.
	        	if (delta < (possibleTicks[i] + possibleTicks[i + 1]) / 2) {
	        		break;
	        	}
	        }
	        spacing = possibleTicks[i];
        }
        if (spacing == 0.0) {
            // If not matched to any of the possible ticks, find basic tick spacing
            double magnitude = Math.pow(10.0, Math.floor(Math.log10(delta)));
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
        	double yearDelta = delta / (double) YEAR;
        	double magnitude = Math.pow(10.0, Math.floor(Math.log10(yearDelta)));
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
	        // Find graph min and max
	        this.min = Math.floor(lMin / spacing) * spacing;
	        this.max = this.min;
	        while (this.max + spacing <= lMax) {
	        	this.max += spacing;
	        }
	        if (this.max < lMax) {
	        	this.max += spacing;
	        }
	        numberOfTicks = (int)((this.max - this.min) / spacing);
        } else {
        	// No usable spacing found: spread the given number of ticks evenly
        	this.min = lMin;
        	this.max = lMax;
        	spacing = (lMax - lMin) / ticks;
        	numberOfTicks = ticks;
        }
	}
	
}
