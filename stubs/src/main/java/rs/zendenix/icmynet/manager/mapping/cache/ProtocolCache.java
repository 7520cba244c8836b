package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;

import rs.zendenix.icmynet.host.HostSettings;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;

/**
 * Stand-in for the host platform's cache of IP protocol names, read once from the system's
 * protocol table (setting names.protocols, default /etc/protocols).
 */
public class ProtocolCache {

	private static final ProtocolCache instance = new ProtocolCache();

	private final Map<Integer, String[]> names = NamesFile.read(HostSettings.get("names.protocols", "/etc/protocols"));

	public static ProtocolCache getInstance() {
		return instance;
	}

	public ProtocolInfo getProtocol(int number) {
		String[] entry = names.get(number);
		return entry == null ? new ProtocolInfo(number, null, "") : new ProtocolInfo(number, entry[0].toUpperCase(), entry[1]);
	}

	public String getDescription(int number) {
		return getProtocol(number).getDescription();
	}
}
