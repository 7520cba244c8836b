/*
 * Holds the reply to LoadEventsDataCommand: the event statistics for the requested item and a flag
 * saying whether the selected node has an alarm defined, both passed straight to the alarm cards
 * view by AlarmCardsPresenter.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.commands;

import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class LoadEventsDataResponse extends Response
{
    private static final long serialVersionUID = 1L;

    private EventStatistics eventStatistics;

    /**
     * False unless the sender sets it.
     */
    private boolean nodeWithDefinedAlarm;

    public EventStatistics getEventStatistics()
    {
	return eventStatistics;
    }

    public void setEventStatistics(EventStatistics eventStatistics)
    {
	this.eventStatistics = eventStatistics;
    }

    public boolean isNodeWithDefinedAlarm()
    {
	return nodeWithDefinedAlarm;
    }

    public void setNodeWithDefinedAlarm(boolean nodeWithDefinedAlarm)
    {
	this.nodeWithDefinedAlarm = nodeWithDefinedAlarm;
    }
}
