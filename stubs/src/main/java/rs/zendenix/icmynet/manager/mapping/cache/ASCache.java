package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rs.zendenix.icmynet.model.mapping.ASInfo;

/**
 * Stand-in for the host platform's cache of autonomous system names. The platform fills it from
 * WHOIS; here it holds the names put into it, and an unknown AS is shown by its number.
 */
public class ASCache {

	private static final ASCache instance = new ASCache();

	private final Map<Long, String[]> names = new ConcurrentHashMap<Long, String[]>();

	public static ASCache getInstance() {
		return instance;
	}

	/** AS numbers are unsigned 32-bit values. */
	public static String toUnsignedString(Long as) {
		return Long.toUnsignedString(as & 0xFFFFFFFFL);
	}

	public void put(long as, String name, String description) {
		names.put(as, new String[] { name, description });
	}

	public String getName(Long as) {
		String[] entry = names.get(as);
		return entry == null ? toUnsignedString(as) : entry[0];
	}

	public ASInfo getAS(Long as) {
		return new ASInfo(getName(as));
	}

	public String getDescription(Long as) {
		String[] entry = names.get(as);
		return entry == null ? "" : entry[1];
	}

	public boolean contains(long as) {
		return names.containsKey(as);
	}
}
