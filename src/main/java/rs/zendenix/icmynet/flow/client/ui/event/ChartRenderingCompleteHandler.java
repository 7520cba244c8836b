/*
 * Callback that receives the ChartWrapper whose rendering has finished.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import rs.zendenix.icmynet.flow.client.ui.wrappers.ChartWrapper;

public interface ChartRenderingCompleteHandler {

	void onRenderComplete(ChartWrapper chartWrapper);

}
