/*
 * Callback invoked with the chart wrapper whose overview load has completed.
 */
package rs.zendenix.icmynet.flow.client.ui.event;

import rs.zendenix.icmynet.flow.client.ui.wrappers.ChartWrapper;

public interface SynchronizeOverviewLoadHandler
{
   void onLoadComplete(ChartWrapper widget);
}
