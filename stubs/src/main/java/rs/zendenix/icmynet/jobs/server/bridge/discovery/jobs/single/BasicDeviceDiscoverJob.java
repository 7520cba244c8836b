package rs.zendenix.icmynet.jobs.server.bridge.discovery.jobs.single;

import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's SNMP discovery of a device. No device is polled here: the
 * device comes back as it was handed in, with no parts discovered.
 */
public final class BasicDeviceDiscoverJob {

	private BasicDeviceDiscoverJob() {
	}

	public static Device execute(Device device, SnmpPolicy policy) {
		return device;
	}
}
