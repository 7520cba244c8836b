package rs.zendenix.icmynet.common.address;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stand-in for the host platform's IP address: an IPv4 or IPv6 address, or a network when its
 * prefix is shorter than the address. Written in plain Java so that the browser code can use it
 * too; IPAddressFactory parses and builds it.
 */
public class IPAddress implements Serializable, Comparable<IPAddress> {

	private static final long serialVersionUID = 1L;

	private byte[] address;
	private int prefix;

	public IPAddress() {
	}

	IPAddress(byte[] address, int prefix) {
		this.address = address;
		this.prefix = prefix;
	}

	public byte[] getAddress() {
		return Arrays.copyOf(address, address.length);
	}

	public boolean isIPv4() {
		return address.length == 4;
	}

	/** The prefix length: 32 (IPv4) or 128 (IPv6) for a single address. */
	public int getMask() {
		return prefix;
	}

	/** The network's first address, as a single address. */
	public IPAddress getFirst() {
		return bound(false);
	}

	/** The network's last address, as a single address. */
	public IPAddress getLast() {
		return bound(true);
	}

	private IPAddress bound(boolean hostBitsSet) {
		byte[] bytes = Arrays.copyOf(address, address.length);
		for (int bit = prefix; bit < bytes.length * 8; bit++) {
			int mask = 0x80 >> (bit % 8);
			bytes[bit / 8] = (byte) (hostBitsSet ? bytes[bit / 8] | mask : bytes[bit / 8] & ~mask);
		}
		return new IPAddress(bytes, bytes.length * 8);
	}

	/** True when this address lies in the network (an address fits into itself). */
	/** Whether the address lies in this network. */
	public boolean contains(IPAddress other) {
		return other != null && other.fitsInto(this);
	}

	public boolean fitsInto(IPAddress network) {
		if (network == null || network.address.length != address.length || network.prefix > prefix) {
			return false;
		}
		int full = network.prefix / 8, rest = network.prefix % 8;
		for (int i = 0; i < full; i++) {
			if (address[i] != network.address[i]) {
				return false;
			}
		}
		int mask = (0xFF << (8 - rest)) & 0xFF;
		return rest == 0 || (address[full] & mask) == (network.address[full] & mask);
	}

	@Override
	public int compareTo(IPAddress other) {
		if (address.length != other.address.length) {
			return address.length - other.address.length;
		}
		for (int i = 0; i < address.length; i++) {
			int diff = (address[i] & 0xFF) - (other.address[i] & 0xFF);
			if (diff != 0) {
				return diff;
			}
		}
		return prefix - other.prefix;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IPAddress && prefix == ((IPAddress) obj).prefix && Arrays.equals(address, ((IPAddress) obj).address);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(address) + prefix;
	}

	/** Dotted IPv4 or compressed IPv6 text, with "/prefix" for a network. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		if (isIPv4()) {
			for (int i = 0; i < 4; i++) {
				text.append(i > 0 ? "." : "").append(address[i] & 0xFF);
			}
		} else {
			int[] groups = new int[8];
			for (int i = 0; i < 8; i++) {
				groups[i] = ((address[2 * i] & 0xFF) << 8) | (address[2 * i + 1] & 0xFF);
			}
			int bestStart = -1, bestLength = 1;
			for (int i = 0; i < 8; i++) {
				int j = i;
				while (j < 8 && groups[j] == 0) {
					j++;
				}
				if (j - i > bestLength) {
					bestStart = i;
					bestLength = j - i;
				}
			}
			for (int i = 0; i < 8; i++) {
				if (i == bestStart) {
					text.append("::");
					i += bestLength - 1;
					continue;
				}
				if (text.length() > 0 && text.charAt(text.length() - 1) != ':') {
					text.append(':');
				}
				text.append(Integer.toHexString(groups[i]));
			}
		}
		if (prefix != address.length * 8) {
			text.append('/').append(prefix);
		}
		return text.toString();
	}
}
