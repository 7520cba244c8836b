package rs.zendenix.icmynet.view.commons.locale;

/**
 * Stand-in for the host platform's shared browser texts: the metric prefixes of units.
 */
public class CommonsMessages {

	public static final CommonsMessages instance = new CommonsMessages();

	public String mainPanelUnitKiloUnit() {
		return "k";
	}

	public String mainPanelUnitMegaUnit() {
		return "M";
	}

	public String mainPanelUnitGigaUnit() {
		return "G";
	}

	public String mainPanelUnitTeraUnit() {
		return "T";
	}
}
