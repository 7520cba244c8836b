package rs.zendenix.icmynet.view.chart.axis.scale;

/**
 * Stand-in for the host platform's value axis ticks: evenly spaced from the lower end.
 */
public class DecimalTickScale implements TickScale {

	@Override
	public double[] ticks(double min, double max, int count) {
		int n = Math.max(2, count);
		double[] ticks = new double[n];
		for (int i = 0; i < n; i++) {
			ticks[i] = min + (max - min) * i / (n - 1);
		}
		return ticks;
	}
}
