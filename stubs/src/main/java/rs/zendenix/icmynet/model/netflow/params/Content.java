package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's measures of traffic (bytes, shown as bits per second; packets;
 * flows) and the alarm cells a jump from the alarm module points at.
 */
public enum Content {
	BYTES("bps"), PACKETS("pps"), FLOWS("fps"), ALARM_CELL(""), ALARM_PATTERN_CELL(""), ALARM_SUBNET_SET_CELL(""), ALARM_END_USER_CELL("");

	private final String unitThroughput;

	Content(String unitThroughput) {
		this.unitThroughput = unitThroughput;
	}

	public String asUnitThroughput() {
		return unitThroughput;
	}
}
