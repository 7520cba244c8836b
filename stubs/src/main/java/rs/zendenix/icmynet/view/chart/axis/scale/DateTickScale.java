package rs.zendenix.icmynet.view.chart.axis.scale;

/**
 * Stand-in for the host platform's time axis ticks: whole minutes, evenly spread.
 */
public class DateTickScale implements TickScale {

	private static final double MINUTE = 60 * 1000;

	@Override
	public double[] ticks(double min, double max, int count) {
		int n = Math.max(2, count);
		double[] ticks = new double[n];
		for (int i = 0; i < n; i++) {
			ticks[i] = Math.round((min + (max - min) * i / (n - 1)) / MINUTE) * MINUTE;
		}
		return ticks;
	}
}
