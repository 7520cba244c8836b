package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;

import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;

/**
 * Stand-in for the host platform's cache of service names by port, read once from the system's
 * service table (setting names.services, default /etc/services).
 */
public class ServiceCache {

	private static final ServiceCache instance = new ServiceCache();

	private final Map<Integer, String[]> names = NamesFile.read(HostSettings.get("names.services", "/etc/services"));

	public static ServiceCache getInstance() {
		return instance;
	}

	public ServiceInfo getService(int port) {
		String[] entry = names.get(port);
		return entry == null ? new ServiceInfo(port, null, "") : new ServiceInfo(port, entry[0], entry[1]);
	}

	public String getDescription(int port) {
		return getService(port).getDescription();
	}
}
