package rs.zendenix.icmynet.model.device;

/**
 * Stand-in for the host platform's device natures; a device that sends flows is an exporter.
 */
public enum DeviceType {
	NETWORK, EXPORTER
}
