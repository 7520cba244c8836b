package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's sides of a flow that traffic is grouped or summed by.
 */
public enum Selector {
	SRC("Source"), DST("Destination"), IN("Input"), OUT("Output"), INI("Initiator"), TOTAL("Total");

	private final String fieldValue;

	Selector(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldValue() {
		return fieldValue;
	}
}
