package rs.zendenix.icmynet.view.framework.client.ui.util;

import rs.zendenix.icmynet.model.netflow.params.SystemContent;

/**
 * Stand-in for the host platform's unit symbols of the collector's own measures.
 */
public final class SystemContentPresenter {

	private SystemContentPresenter() {
	}

	public static String asUnitVolume(SystemContent content) {
		switch (content) {
		case PACKETS:
			return "pps";
		case FLOWS:
			return "fps";
		case WRITES:
		case AGGREGATE:
		case ALARMS:
		case EMAIL:
			return "s";
		case HEAP:
			return "B";
		default:
			return "";
		}
	}
}
