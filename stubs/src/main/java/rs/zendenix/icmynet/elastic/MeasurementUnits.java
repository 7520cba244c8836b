package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's measurements of traffic: the counter field they are stored
 * under, and the factor that turns a stored count into the unit shown (bytes as bits).
 */
public enum MeasurementUnits {
	BYTES("bytes", 8),
	PACKETS("pack", 1),
	FLOWS("flow", 1);

	private final String columnName;
	private final int factor;

	MeasurementUnits(String columnName, int factor) {
		this.columnName = columnName;
		this.factor = factor;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getFactor() {
		return factor;
	}
}
