package rs.zendenix.icmynet.utility;

/**
 * Stand-in for the host platform's Base64 encoding of a text's UTF-8 bytes, written in plain Java
 * so that the browser code can use it too.
 */
public final class Base64Util {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private Base64Util() {
	}

	public static String encode(String text) {
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < bytes.length; i += 3) {
			int b0 = bytes[i] & 0xFF;
			int b1 = i + 1 < bytes.length ? bytes[i + 1] & 0xFF : 0;
			int b2 = i + 2 < bytes.length ? bytes[i + 2] & 0xFF : 0;
			out.append(ALPHABET.charAt(b0 >> 2));
			out.append(ALPHABET.charAt(((b0 & 3) << 4) | (b1 >> 4)));
			out.append(i + 1 < bytes.length ? ALPHABET.charAt(((b1 & 15) << 2) | (b2 >> 6)) : '=');
			out.append(i + 2 < bytes.length ? ALPHABET.charAt(b2 & 63) : '=');
		}
		return out.toString();
	}
}
