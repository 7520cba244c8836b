package rs.zendenix.icmynet.manager;

import rs.zendenix.icmynet.model.device.DeviceType;
import rs.zendenix.icmynet.model.typology.SubdeviceType;

/**
 * Stand-in for the host platform's well-known device and device part types.
 */
public final class TypeUtils {

	public static final DeviceType exporterDeviceType = DeviceType.EXPORTER;
	public static final DeviceType networkDeviceType = DeviceType.NETWORK;
	public static final SubdeviceType interfaceSubdeviceType = SubdeviceType.INTERFACE;

	private TypeUtils() {
	}
}
