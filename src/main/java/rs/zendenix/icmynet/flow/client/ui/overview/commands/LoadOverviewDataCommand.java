/*
 * Sends an overview data request to fetch the overview chart data, answered with
 * LoadOverviewDataResponse.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadOverviewDataCommand extends Command<LoadOverviewDataResponse>
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until setRequest is called, so set it before the command is executed.
     */
    private OverviewDataRequest request;

    public LoadOverviewDataCommand()
    {
    }

    public LoadOverviewDataCommand(SecureSession secureSession)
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
