/*
 * Carries an overview data request to the service that returns event statistics, answered with
 * LoadEventsDataResponse; the request must be set before the command is executed.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class LoadEventsDataCommand extends Command<LoadEventsDataResponse>
{
    private static final long serialVersionUID = 1L;

    private OverviewDataRequest request;

    /**
     * The no-arg form leaves the request null until setRequest is called.
     */
    public LoadEventsDataCommand()
    {
    }

    public LoadEventsDataCommand(SecureSession secureSession)
    {
	super(secureSession);
    }

    public OverviewDataRequest getRequest()
    {
	return request;
    }

    public void setRequest(OverviewDataRequest request)
    {
	this.request = request;
    }
}
