package rs.zendenix.icmynet.view.framework.client.ui.util;

/**
 * Stand-in for the host platform's texts of the rows of the collector's statistics. The server
 * names its rows in English, the host's only language here, so a row's name is its text, and its
 * tooltip says which statistic it is.
 */
public final class SystemElementPresenter {

	private SystemElementPresenter() {
	}

	public static String getLocalizedName(String name) {
		return name;
	}

	public static String getLocalizedTooltip(String name) {
		return name + " (collector statistics)";
	}
}
