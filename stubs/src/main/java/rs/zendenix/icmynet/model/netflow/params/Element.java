package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's kinds of objects whose traffic is shown.
 */
public enum Element {
	EXPORTER, INTERFACE, PATTERN_SUBNET, USER
}
