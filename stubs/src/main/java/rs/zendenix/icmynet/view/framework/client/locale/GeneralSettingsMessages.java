package rs.zendenix.icmynet.view.framework.client.locale;

/**
 * Stand-in for the host platform's general texts of settings.
 */
public class GeneralSettingsMessages {

	public static final GeneralSettingsMessages instance = new GeneralSettingsMessages();

	public String mainPanelEditorNo() {
		return "No";
	}

	public String mainPanelEditorYes() {
		return "Yes";
	}
}
