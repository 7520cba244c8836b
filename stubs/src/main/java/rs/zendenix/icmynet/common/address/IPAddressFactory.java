package rs.zendenix.icmynet.common.address;

import java.util.Arrays;

/**
 * Stand-in for the host platform's address parser: builds an IPAddress from raw bytes (4 or 16)
 * or from text ("10.0.0.1", "10.0.0.0/8", "2001:db8::1", "2001:db8::/32"). Anything else is an
 * IllegalArgumentException; no value at all (null) gives null.
 */
public final class IPAddressFactory {

	private IPAddressFactory() {
	}

	public static IPAddress createAddress(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		if (bytes.length != 4 && bytes.length != 16) {
			throw new IllegalArgumentException("Not an IP address");
		}
		return new IPAddress(Arrays.copyOf(bytes, bytes.length), bytes.length * 8);
	}

	public static IPAddress createAddress(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		int slash = value.indexOf('/');
		String host = slash < 0 ? value : value.substring(0, slash);
		byte[] bytes = host.indexOf(':') >= 0 ? parseIPv6(host, text) : parseIPv4(host, text);
		int prefix = bytes.length * 8;
		if (slash >= 0) {
			prefix = parseNumber(value.substring(slash + 1), 10, prefix, text);
		}
		return new IPAddress(bytes, prefix);
	}

	private static int parseNumber(String digits, int radix, int max, String text) {
		try {
			int value = Integer.parseInt(digits, radix);
			if (digits.isEmpty() || digits.charAt(0) == '-' || digits.charAt(0) == '+' || value > max) {
				throw new NumberFormatException();
			}
			return value;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not an IP address: " + text);
		}
	}

	private static byte[] parseIPv4(String host, String text) {
		String[] parts = host.split("\\.", -1);
		if (parts.length != 4) {
			throw new IllegalArgumentException("Not an IP address: " + text);
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) parseNumber(parts[i], 10, 255, text);
		}
		return bytes;
	}

	private static byte[] parseIPv6(String host, String text) {
		int gap = host.indexOf("::");
		String head = gap < 0 ? host : host.substring(0, gap);
		String tail = gap < 0 ? "" : host.substring(gap + 2);
		String[] first = head.isEmpty() ? new String[0] : head.split(":", -1);
		String[] last = tail.isEmpty() ? new String[0] : tail.split(":", -1);
		int groups = first.length + last.length;
		if (tail.indexOf("::") >= 0 || (gap < 0 && groups != 8) || (gap >= 0 && groups > 7)) {
			throw new IllegalArgumentException("Not an IP address: " + text);
		}
		byte[] bytes = new byte[16];
		for (int i = 0; i < first.length; i++) {
			putGroup(bytes, i, first[i], text);
		}
		for (int i = 0; i < last.length; i++) {
			putGroup(bytes, 8 - last.length + i, last[i], text);
		}
		return bytes;
	}

	private static void putGroup(byte[] bytes, int index, String group, String text) {
		if (group.length() > 4) {
			throw new IllegalArgumentException("Not an IP address: " + text);
		}
		int value = parseNumber(group, 16, 0xFFFF, text);
		bytes[2 * index] = (byte) (value >> 8);
		bytes[2 * index + 1] = (byte) value;
	}
}
