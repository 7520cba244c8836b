package rs.zendenix.icmynet.view.framework.client.ui.util;

import rs.zendenix.icmynet.model.netflow.params.Content;

/**
 * Stand-in for the host platform's texts of a traffic measure: its name and its units.
 */
public final class ContentPresenter {

	private ContentPresenter() {
	}

	public static String getFieldValue(Content content) {
		switch (content) {
		case PACKETS:
			return "Packets";
		case FLOWS:
			return "Flows";
		default:
			return "Bits";
		}
	}

	public static String asUnitThroughput(Content content) {
		return content.asUnitThroughput();
	}

	public static String asThroughputSymbol(Content content) {
		return content.asUnitThroughput();
	}

	public static String asVolumeSymbol(Content content) {
		switch (content) {
		case PACKETS:
			return "packets";
		case FLOWS:
			return "flows";
		default:
			return "B";
		}
	}
}
