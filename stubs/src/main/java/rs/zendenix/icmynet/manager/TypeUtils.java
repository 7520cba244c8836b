package rs.zendenix.icmynet.manager;

import rs.zendenix.icmynet.model.device.DeviceType;

/**
 * Stand-in for the host platform's well-known device types.
 */
public final class TypeUtils {

	public static final DeviceType exporterDeviceType = DeviceType.EXPORTER;

	private TypeUtils() {
	}
}
