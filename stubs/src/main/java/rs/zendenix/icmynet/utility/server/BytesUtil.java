package rs.zendenix.icmynet.utility.server;

/**
 * Stand-in for the host platform's byte helpers.
 */
public final class BytesUtil {

	private BytesUtil() {
	}

	/** The value as eight big-endian bytes. */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}
}
