package rs.zendenix.icmynet.manager.multilog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * Stand-in for the host platform's table of host names by address, filled by the DNS job.
 */
public class LocalAddressManager {

	private static final LocalAddressManager instance = new LocalAddressManager();

	private final Map<IPAddress, String> names = new ConcurrentHashMap<IPAddress, String>();

	public static LocalAddressManager get() {
		return instance;
	}

	public void put(IPAddress address, String name) {
		names.put(address, name);
	}

	/** The known name, without resolving; the address itself while no name is known. */
	public String peek(IPAddress address) {
		String name = names.get(address);
		return name != null ? name : address.toString();
	}
}
