package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's measurements of traffic: the counter field they are stored
 * under, the factor that turns a stored count into the unit shown (bytes as bits), and the unit's
 * name in the React views, the dashboard charts and the reports.
 */
public enum MeasurementUnits {
	BITS("bytes", 8, "bits"),
	PACKETS("pack", 1, "packets"),
	FLOWS("flow", 1, "flows");

	private final String columnName;
	private final int factor;
	private final String unit;

	MeasurementUnits(String columnName, int factor, String unit) {
		this.columnName = columnName;
		this.factor = factor;
		this.unit = unit;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getFactor() {
		return factor;
	}

	public String getUnit() {
		return unit;
	}

	/** The measurement of the unit's name, or null. */
	public static MeasurementUnits getEnumVal(String unit) {
		for (MeasurementUnits value : values()) {
			if (value.unit.equals(unit)) {
				return value;
			}
		}
		return null;
	}
}
