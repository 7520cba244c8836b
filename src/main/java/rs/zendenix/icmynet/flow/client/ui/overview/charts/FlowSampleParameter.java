/*
 * Bridges the chart's SampledParameter to the ViewParameters singleton, so reading or setting
 * sampling here uses the one flag shared by all its callers.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.charts;

import rs.zendenix.icmynet.flow.client.ui.common.ViewParameters;
import rs.zendenix.icmynet.view.commons.chart.SampledParameter;

public class FlowSampleParameter implements SampledParameter
{
    @Override
    public boolean isSampled()
    {
	return ViewParameters.getInstance().isSampled();
    }

    @Override
    public void setSampled(boolean sampled)
    {
	ViewParameters.getInstance().setSampled(sampled);
    }
}
