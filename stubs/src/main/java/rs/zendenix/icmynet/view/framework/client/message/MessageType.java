package rs.zendenix.icmynet.view.framework.client.message;

/**
 * Stand-in for the host platform's message severities.
 */
public enum MessageType {
	INFO, WARNING, CRITICAL
}
