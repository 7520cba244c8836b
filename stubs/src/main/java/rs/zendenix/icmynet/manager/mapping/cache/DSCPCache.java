package rs.zendenix.icmynet.manager.mapping.cache;

import java.util.Map;

import rs.zendenix.icmynet.model.mapping.DscpInfo;

/**
 * Stand-in for the host platform's names of DSCP code points: the standard names (RFC 2474,
 * 2597, 3246, 5865), and "Unknown" for any other value.
 */
public class DSCPCache {

	private static final DSCPCache instance = new DSCPCache();

	private static final Map<Integer, String> NAMES = Map.ofEntries(Map.entry(0, "CS0"), Map.entry(8, "CS1"),
			Map.entry(10, "AF11"), Map.entry(12, "AF12"), Map.entry(14, "AF13"), Map.entry(16, "CS2"), Map.entry(18, "AF21"),
			Map.entry(20, "AF22"), Map.entry(22, "AF23"), Map.entry(24, "CS3"), Map.entry(26, "AF31"), Map.entry(28, "AF32"),
			Map.entry(30, "AF33"), Map.entry(32, "CS4"), Map.entry(34, "AF41"), Map.entry(36, "AF42"), Map.entry(38, "AF43"),
			Map.entry(40, "CS5"), Map.entry(44, "VOICE-ADMIT"), Map.entry(46, "EF"), Map.entry(48, "CS6"), Map.entry(56, "CS7"));

	public static DSCPCache getInstance() {
		return instance;
	}

	public DscpInfo getDscpOrUnknown(int dscp) {
		DscpInfo info = new DscpInfo();
		info.setDscpName(NAMES.getOrDefault(dscp, "Unknown"));
		return info;
	}
}
