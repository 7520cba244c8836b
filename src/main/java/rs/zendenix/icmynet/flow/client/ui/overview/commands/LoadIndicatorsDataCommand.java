/*
 * Sends an overview data request to fetch indicator values, answered with
 * LoadIndicatorsDataResponse; it has the same shape as the events and overview commands and
 * differs only in the reply it expects.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadIndicatorsDataCommand extends Command<LoadIndicatorsDataResponse>
{
    private static final long serialVersionUID = 1L;

    private OverviewDataRequest request;

    public LoadIndicatorsDataCommand()
    {
    }

    public LoadIndicatorsDataCommand(SecureSession secureSession)
    {
	super(secureSession);
    }

    public void setRequest(OverviewDataRequest request)
    {
	this.request = request;
    }

    public OverviewDataRequest getRequest()
    {
	return request;
    }
}
