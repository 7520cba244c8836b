/*
 * Wraps the indicator data returned for a LoadIndicatorsDataCommand; the field stays null until
 * the sender fills it, so check isSuccess before reading it.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class LoadIndicatorsDataResponse extends Response
{
    private static final long serialVersionUID = 1L;

    private OverviewIndicatorsData indicatorsData;

    public OverviewIndicatorsData getIndicatorsData()
    {
	return indicatorsData;
    }

    public void setIndicatorsData(OverviewIndicatorsData indicatorsData)
    {
	this.indicatorsData = indicatorsData;
    }
}
