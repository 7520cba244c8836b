package rs.zendenix.icmynet.model.netflow.alarm;

/**
 * Stand-in for the host platform's byte counts a volume alarm can watch.
 */
public enum NetFlowAlarmVolumeThresholds {
	BYTES_TOTAL, BYTES_IN, BYTES_OUT, BYTES_SRC, BYTES_DST, BYTES_IN_SRC, BYTES_IN_DST, BYTES_OUT_SRC, BYTES_OUT_DST, BYTES_UPLOAD,
	BYTES_DOWNLOAD
}
