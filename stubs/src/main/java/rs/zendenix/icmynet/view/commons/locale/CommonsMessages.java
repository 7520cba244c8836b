package rs.zendenix.icmynet.view.commons.locale;

/**
 * Stand-in for the host platform's shared texts, in the browser and on the server: the metric
 * prefixes of units and the untagged group.
 */
public class CommonsMessages {

	public static final CommonsMessages instance = new CommonsMessages();

	public String menuPanelUntagged() {
		return "Untagged";
	}

	public String validatorPercent() {
		return "Enter a whole number from 1 to 100.";
	}

	public String validatorPositiveNumber() {
		return "Enter a number greater than 0.";
	}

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
