package rs.zendenix.icmynet.jobs.server.bridge.discovery.jobs.single;

import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.device.Device;

/**
 * Stand-in for the host platform's SNMP read of an interface's name and description. No device is
 * polled here: the device comes back as it was handed in, its interface unnamed.
 */
public final class DiscoverBasicResourcesForInterfaceJob {

	private DiscoverBasicResourcesForInterfaceJob() {
	}

	public static Device execute(Device device, SnmpPolicy policy) {
		return device;
	}
}
