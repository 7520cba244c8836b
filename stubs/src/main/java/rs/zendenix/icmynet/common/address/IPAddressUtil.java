package rs.zendenix.icmynet.common.address;

/**
 * Stand-in for the host platform's address helpers.
 */
public final class IPAddressUtil {

	private static final IPAddress[] PRIVATE = { IPAddressFactory.createAddress("10.0.0.0/8"),
			IPAddressFactory.createAddress("172.16.0.0/12"), IPAddressFactory.createAddress("192.168.0.0/16"),
			IPAddressFactory.createAddress("127.0.0.0/8"), IPAddressFactory.createAddress("169.254.0.0/16"),
			IPAddressFactory.createAddress("fc00::/7"), IPAddressFactory.createAddress("fe80::/10"),
			IPAddressFactory.createAddress("::1/128") };

	private IPAddressUtil() {
	}

	/** Private, loopback and link-local ranges (RFC 1918, RFC 4193). */
	public static boolean isPrivateAddress(IPAddress address) {
		for (IPAddress range : PRIVATE) {
			if (address.fitsInto(range)) {
				return true;
			}
		}
		return false;
	}
}
