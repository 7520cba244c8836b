package rs.zendenix.icmynet.jobs.server.bridge.discovery.utility;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's register of the devices being discovered, by id.
 */
public final class DevicesInDiscovery {

	private static final DevicesInDiscovery instance = new DevicesInDiscovery();

	private final Set<Long> devices = ConcurrentHashMap.newKeySet();

	public static DevicesInDiscovery instance() {
		return instance;
	}

	public void removeDevice(Long id) {
		devices.remove(id);
	}
}
