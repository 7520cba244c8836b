package rs.zendenix.icmynet.view.commons.util;

/**
 * Stand-in for the host platform's metric prefixes of units.
 */
public enum ComputerUnitPrefix {
	NONE("", ""), KILO("k", "kilo"), MEGA("M", "mega"), GIGA("G", "giga"), TERA("T", "tera"), PETA("P", "peta");

	private final String symbol;
	private final String unitName;

	ComputerUnitPrefix(String symbol, String unitName) {
		this.symbol = symbol;
		this.unitName = unitName;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getUnitName() {
		return unitName;
	}
}
