package rs.zendenix.icmynet.view.framework.client.locale;

/**
 * Stand-in for the host platform's general texts.
 */
public class GeneralMessages {

	public static final GeneralMessages instance = new GeneralMessages();

	public String mainPanelUnitB() {
		return "B";
	}

	public String mainPanelUnitBytes() {
		return "bytes";
	}
}
