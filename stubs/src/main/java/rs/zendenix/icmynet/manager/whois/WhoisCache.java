package rs.zendenix.icmynet.manager.whois;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.netflow.whois.WhoisResponse;

/**
 * Stand-in for the host platform's cache of WHOIS answers by address, filled by the WHOIS jobs.
 */
public class WhoisCache {

	private static final WhoisCache instance = new WhoisCache();

	private final Map<IPAddress, WhoisResponse> answers = new ConcurrentHashMap<IPAddress, WhoisResponse>();

	public static WhoisCache getInstance() {
		return instance;
	}

	/** The cached answer, or null when the address was never looked up. */
	public WhoisResponse get(IPAddress address) {
		return answers.get(address);
	}

	public void put(IPAddress address, WhoisResponse response) {
		answers.put(address, response);
	}
}
