package rs.zendenix.icmynet.view.commons.util;

import com.google.gwt.i18n.client.NumberFormat;

/**
 * Stand-in for the host platform's text of a measured value with the largest prefix under it
 * (steps of 1024 for binary units such as bytes, else of 1000) and its unit's symbol.
 */
public class MetricsFormatter {

	private final String symbol;
	private final double step;

	public MetricsFormatter(boolean binary) {
		this("", binary);
	}

	public MetricsFormatter(String symbol, boolean binary) {
		this.symbol = symbol;
		this.step = binary ? 1024 : 1000;
	}

	public ComputerUnitPrefix getUnitPrefix(double value) {
		ComputerUnitPrefix[] prefixes = ComputerUnitPrefix.values();
		int index = 0;
		double scaled = Math.abs(value);
		while (scaled >= step && index < prefixes.length - 1) {
			scaled /= step;
			index++;
		}
		return prefixes[index];
	}

	public String format(double value) {
		ComputerUnitPrefix prefix = getUnitPrefix(value);
		return NumberFormat.getFormat("0.##").format(value / Math.pow(step, prefix.ordinal())) + " " + prefix.getSymbol() + symbol;
	}
}
