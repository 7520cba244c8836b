package rs.zendenix.icmynet.view.framework.client.ui.util;

import rs.zendenix.icmynet.model.netflow.params.Content;

/**
 * Stand-in for the host platform's unit symbols of the traffic measures shown in the browser.
 */
public final class ContentPresenter {

	private ContentPresenter() {
	}

	public static String asThroughputSymbol(Content content) {
		return content == Content.BYTES ? "bps" : content == Content.PACKETS ? "pps" : "fps";
	}

	public static String asVolumeSymbol(Content content) {
		return content == Content.BYTES ? "B" : content == Content.PACKETS ? "packets" : "flows";
	}
}
