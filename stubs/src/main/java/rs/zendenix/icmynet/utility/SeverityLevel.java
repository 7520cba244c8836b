package rs.zendenix.icmynet.utility;

/**
 * Stand-in for the host platform's event severity levels, 0 the most severe, with their names and
 * colours.
 */
public enum SeverityLevel {
	EMERGENCY(0, "#8B0000"), ALERT(1, "#B22222"), CRITICAL(2, "#FF0000"), ERROR(3, "#FF4500"), WARNING(4, "#FFA500"),
	NOTICE(5, "#FFD700"), INFO(6, "#4682B4"), DEBUG(7, "#808080");

	private final int level;
	private final String color;

	SeverityLevel(int level, String color) {
		this.level = level;
		this.color = color;
	}

	public int level() {
		return level;
	}

	public String getColor() {
		return color;
	}

	/** The colour of no event at all. */
	public static String getColorForSeverityNone() {
		return "#3CB371";
	}

	/** The level's colour; grey for a level out of range. */
	public static String getColorForLevelExceptionSafe(int level) {
		return level >= 0 && level < values().length ? values()[level].color : "#C0C0C0";
	}

	/** The level's name, or null for a level out of range. */
	public static String getNameForExceptionSafe(int level) {
		if (level < 0 || level >= values().length) {
			return null;
		}
		String name = values()[level].name();
		return name.charAt(0) + name.substring(1).toLowerCase();
	}
}
