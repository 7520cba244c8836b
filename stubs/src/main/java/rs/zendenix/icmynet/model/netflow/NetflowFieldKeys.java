package rs.zendenix.icmynet.model.netflow;

/**
 * Stand-in for the host platform's fields of a flow record that the collector's filter rules can
 * name.
 */
public enum NetflowFieldKeys {
	SRC_IP, DST_IP, SRC_PORT, DST_PORT, PROTOCOL, EXPORTER, INT_IN, INT_OUT
}
