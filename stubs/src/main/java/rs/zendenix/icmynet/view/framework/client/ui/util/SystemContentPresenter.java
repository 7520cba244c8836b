package rs.zendenix.icmynet.view.framework.client.ui.util;

import rs.zendenix.icmynet.model.netflow.params.SystemContent;

/**
 * Stand-in for the host platform's texts of the collector's own measures: name and units.
 */
public final class SystemContentPresenter {

	private SystemContentPresenter() {
	}

	public static String getFieldValue(SystemContent content) {
		switch (content) {
		case PACKETS:
			return "Packets";
		case FLOWS:
			return "Flows";
		case NODES:
			return "Nodes";
		case COUNTERS:
			return "Counters";
		case HEAP:
			return "Heap memory";
		default:
			return "Time";
		}
	}

	/** The unit of the measure's rate (per second), or of the measure itself. */
	public static String asUnitThroughput(SystemContent content) {
		switch (content) {
		case PACKETS:
			return "pps";
		case FLOWS:
			return "fps";
		default:
			return asUnitVolume(content);
		}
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
