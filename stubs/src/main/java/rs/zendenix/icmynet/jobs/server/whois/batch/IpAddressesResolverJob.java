package rs.zendenix.icmynet.jobs.server.whois.batch;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.Callable;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.multilog.LocalAddressManager;

/**
 * Stand-in for the host platform's DNS job: resolves each address's host name through this
 * machine's resolver, records it in LocalAddressManager and returns the map with the names found
 * (an address that has no name keeps its text). It stops starting lookups once the timeout passed.
 */
public class IpAddressesResolverJob implements Callable<Map<IPAddress, String>> {

	private final Map<IPAddress, String> addresses;
	private final long timeout;

	public IpAddressesResolverJob(Map<IPAddress, String> addresses, long timeout) {
		this.addresses = addresses;
		this.timeout = timeout;
	}

	@Override
	public Map<IPAddress, String> call() throws Exception {
		long end = System.currentTimeMillis() + timeout;
		for (Map.Entry<IPAddress, String> entry : addresses.entrySet()) {
			if (System.currentTimeMillis() > end) {
				break;
			}
			String name = InetAddress.getByAddress(entry.getKey().getAddress()).getCanonicalHostName();
			if (!name.equals(InetAddress.getByAddress(entry.getKey().getAddress()).getHostAddress())) {
				entry.setValue(name);
				LocalAddressManager.get().put(entry.getKey(), name);
			}
		}
		return addresses;
	}
}
