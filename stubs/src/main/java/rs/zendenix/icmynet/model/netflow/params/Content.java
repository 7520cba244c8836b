package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's measures of traffic: bytes (shown as bits per second), packets
 * and flows, each the prefix of the traffic records' counter fields (bytesIn, packetsSrc, ...).
 */
public enum Content {
	BYTES("bytes", "bps"), PACKETS("packets", "pps"), FLOWS("flows", "fps");

	private final String fieldValue;
	private final String unitThroughput;

	Content(String fieldValue, String unitThroughput) {
		this.fieldValue = fieldValue;
		this.unitThroughput = unitThroughput;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public String asUnitThroughput() {
		return unitThroughput;
	}

	/** The symbol of a rate: bps, pps or fps. */
	public String asThroughputSymbol() {
		return unitThroughput;
	}

	/** The symbol of an amount: B, P or F. */
	public String asVolumeSymbol() {
		return name().substring(0, 1);
	}
}
