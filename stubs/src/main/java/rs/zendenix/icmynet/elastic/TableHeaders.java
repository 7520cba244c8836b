package rs.zendenix.icmynet.elastic;

/**
 * Stand-in for the host platform's columns of the traffic tables.
 */
public enum TableHeaders {
	SUM, AVG, MAX, MIN,
	INI_SUM, INI_AVG, INI_MAX, RES_SUM, RES_AVG, RES_MAX,
	SRC_SUM, SRC_AVG, SRC_MAX, DST_SUM, DST_AVG, DST_MAX,
	OUT_SUM, OUT_AVG, OUT_MAX, OUT_MIN, IN_SUM, IN_AVG, IN_MAX, IN_MIN,
	UPLOAD_SUM, UPLOAD_AVG, UPLOAD_MAX, UPLOAD_MIN, DOWNLOAD_SUM, DOWNLOAD_AVG, DOWNLOAD_MAX, DOWNLOAD_MIN,
	TOTAL_SUM, TOTAL_AVG, TOTAL_MAX
}
