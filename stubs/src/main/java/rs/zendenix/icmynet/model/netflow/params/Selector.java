package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's sides of traffic that a view groups or sums by: source and
 * destination, initiator and responder, out of and into an interface, or the total. Each is the
 * suffix of the traffic records' counter fields (bytesSrc, bytesSrcOut, bytesInit, ...); where
 * two are combined, the one declared first comes first.
 */
public enum Selector {
	SRC("Src"), DST("Dst"), INI("Init"), RES("Resp"), TOTAL("Total"), OUT("Out"), IN("In");

	private final String fieldValue;

	Selector(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldValue() {
		return fieldValue;
	}
}
