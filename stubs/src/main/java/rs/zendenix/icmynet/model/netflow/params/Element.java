package rs.zendenix.icmynet.model.netflow.params;

/**
 * Stand-in for the host platform's kinds of objects a traffic request is about.
 */
public enum Element {
	EXPORTER, INTERFACE, PATTERN_SUBNET, USER
}
