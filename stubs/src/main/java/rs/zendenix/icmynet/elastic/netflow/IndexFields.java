package rs.zendenix.icmynet.elastic.netflow;

/**
 * Stand-in for the host platform's common fields of the flow documents in the search server.
 * The counters sit beside them, named after the measurement (bytes, pack, flow) with the side
 * they count as suffix (_src, _dst, _in, _out, _init, _resp, ...), and the field of a tab (see
 * TabPanelView) holds the key the tab groups by.
 */
public enum IndexFields {
	TIME("time"),
	EXPORTER("exporter"),
	INTERFACE("interface"),
	PATTERN("pattern"),
	SUBNET("subnet"),
	SET("set"),
	USER_ID("user_id"),
	INDEX_TAG("index_tag"),
	TENANT_ID("tenant_id"),
	GRAIN("grain"),
	IS_SOURCE_INITIATOR("is_source_initiator");

	private final String fieldName;

	IndexFields(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
