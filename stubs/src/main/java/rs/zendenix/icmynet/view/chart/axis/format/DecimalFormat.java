package rs.zendenix.icmynet.view.chart.axis.format;

import com.google.gwt.i18n.client.NumberFormat;

/**
 * Stand-in for the host platform's value axis text: with a pattern, the value as the pattern
 * gives it; else scaled by the base (1000, or 1024) with a k, M, G or T prefix.
 */
public class DecimalFormat implements AxisFormat {

	private static final String[] PREFIXES = { "", "k", "M", "G", "T" };

	private final String pattern;
	private int base = 1000;

	public DecimalFormat() {
		this(null, false);
	}

	public DecimalFormat(String pattern, boolean plain) {
		this.pattern = plain ? pattern : null;
	}

	public void setBase(int base) {
		this.base = base;
	}

	@Override
	public String format(double value) {
		if (pattern != null) {
			return NumberFormat.getFormat(pattern).format(value);
		}
		int index = 0;
		while (Math.abs(value) >= base && index < PREFIXES.length - 1) {
			value /= base;
			index++;
		}
		return NumberFormat.getFormat("#0.#").format(value) + PREFIXES[index];
	}
}
