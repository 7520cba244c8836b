package rs.zendenix.icmynet.chart.util;

/**
 * Stand-in for the pie chart library's point in pixels.
 */
public class IntPoint {

	private final int x;
	private final int y;

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
