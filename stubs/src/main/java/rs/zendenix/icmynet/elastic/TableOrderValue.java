package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's orders of the traffic tables: the column the rows are ranked
 * by, as the browser names it.
 */
public enum TableOrderValue {
	SUM, AVG, AVG_DESC, MAX, MAX_DESC,
	INI_SUM, INI_AVG, INI_MAX, RES_SUM, RES_AVG, RES_MAX,
	SRC_SUM, SRC_AVG, SRC_MAX, DST_SUM, DST_AVG, DST_MAX,
	OUT_SUM, OUT_AVG, OUT_MAX, IN_SUM, IN_AVG, IN_MAX,
	UPLOAD_SUM, UPLOAD_AVG, UPLOAD_MAX, DOWNLOAD_SUM, DOWNLOAD_AVG, DOWNLOAD_MAX,
	TOTAL_SUM, TOTAL_AVG, TOTAL_MAX;

	/** The order of that name, in any letter case; null for none or an unknown name. */
	public static TableOrderValue getEnumVal(String value) {
		for (TableOrderValue order : values()) {
			if (order.name().equalsIgnoreCase(value)) {
				return order;
			}
		}
		return null;
	}
}
