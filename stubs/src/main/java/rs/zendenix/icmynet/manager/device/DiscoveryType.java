package rs.zendenix.icmynet.manager.device;

/**
 * Stand-in for the host platform's depths of discovery; a basic one reads names and descriptions.
 */
public enum DiscoveryType {
	BASIC
}
