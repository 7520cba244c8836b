package rs.zendenix.icmynet.flow.collector.flow;

/**
 * Flow record field types, by their NetFlow v9 / IPFIX information element number (RFC 3954, the
 * IANA IPFIX registry; NF_F_EVENT_TIME_MSEC is the NSEL event time). The raw table configuration
 * names its columns' fields by these constant names.
 */
public enum CFlowType {
	IN_BYTES(1),
	IN_PKTS(2),
	FLOWS(3),
	PROTOCOL(4),
	SRC_TOS(5),
	TCP_FLAGS(6),
	L4_SRC_PORT(7),
	IPV4_SRC_ADDR(8),
	INPUT_SNMP(10),
	L4_DST_PORT(11),
	IPV4_DST_ADDR(12),
	OUTPUT_SNMP(14),
	IPV4_NEXT_HOP(15),
	SRC_AS(16),
	DST_AS(17),
	LAST_SWITCHED(21),
	FIRST_SWITCHED(22),
	IPV6_SRC_ADDR(27),
	IPV6_DST_ADDR(28),
	SRC_VLAN(58),
	IPV6_NEXT_HOP(62),
	IPV4_EXP_ADDR(130),
	FLOW_START_MILLIS(152),
	FLOW_END_MILLIS(153),
	NF_F_EVENT_TIME_MSEC(323);

	private final short type;

	CFlowType(int type) {
		// Every number in this enum fits a short; 323 is the largest.
		this.type = (short) type;
	}

	public short type() {
		return type;
	}
}
