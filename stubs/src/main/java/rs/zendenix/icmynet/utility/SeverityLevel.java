package rs.zendenix.icmynet.utility;

/**
 * Stand-in for the host platform's event severity levels, 0 the most severe, with their names and
 * colours.
 */
public final class SeverityLevel {

	private static final String[] NAMES = { "Emergency", "Alert", "Critical", "Error", "Warning", "Notice", "Info", "Debug" };
	private static final String[] COLORS = { "#8B0000", "#B22222", "#FF0000", "#FF4500", "#FFA500", "#FFD700", "#4682B4", "#808080" };

	private SeverityLevel() {
	}

	/** The level's colour; grey for a level out of range. */
	public static String getColorForLevelExceptionSafe(int level) {
		return level >= 0 && level < COLORS.length ? COLORS[level] : "#C0C0C0";
	}

	/** The level's name, or null for a level out of range. */
	public static String getNameForExceptionSafe(int level) {
		return level >= 0 && level < NAMES.length ? NAMES[level] : null;
	}
}
