package rs.zendenix.icmynet.view.commons.locale;

/**
 * Stand-in for the host platform's text of an enum constant: its name in words, first letter
 * capital (SOURCE_PORT gives "Source port").
 */
public class EnumTranslator {

	public String getText(Enum<?> value) {
		if (value == null) {
			return "";
		}
		String words = value.name().replace('_', ' ').toLowerCase();
		return words.substring(0, 1).toUpperCase() + words.substring(1);
	}
}
