package rs.zendenix.icmynet.view.commons.util;

/**
 * Stand-in for the host platform's colour helpers on "#RRGGBB" colours.
 */
public final class ColorUtil {

	private ColorUtil() {
	}

	/** The colour with each channel at 70 %. */
	public static String darker(String color) {
		String hex = color.startsWith("#") ? color.substring(1) : color;
		StringBuilder out = new StringBuilder("#");
		for (int i = 0; i < 6; i += 2) {
			int channel = (int) (Integer.parseInt(hex.substring(i, i + 2), 16) * 0.7);
			out.append(channel < 16 ? "0" : "").append(Integer.toHexString(channel));
		}
		return out.toString();
	}
}
