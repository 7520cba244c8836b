/*
 * Drives the alarm cards on the overview: loadData fetches event statistics for the selected item
 * into the cards view, and each performActions overload records which tree node is selected.
 * Clicking a card fires a switch to the netflow alarm view carrying that node and the card's
 * severity level. The node fields are the state shared between selection and click, so a
 * performActions call must come before any card click.
 */
package rs.zendenix.icmynet.flow.client.ui.overview.presenter;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadEventsDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadEventsDataResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.InterfaceNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.PatternNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.SubnetSetNode;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.UserNameNode;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.commons.card.AlarmCardsDisplay;
import rs.zendenix.icmynet.view.commons.card.HasSeverityAndClickHandlers;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;
import rs.zendenix.icmynet.view.framework.client.ui.settings.action.UrlAction;

public class AlarmCardsPresenter extends OverviewPresenter
{
    private AlarmCardsDisplay display;

    // selected tree node, used when jumping to the alarm view
    private NetflowAlarmScopeType nodeType;
    /**
     * parentId is the exporter, pattern or user id depending on nodeType; childId is set only for
     * interface, subnet and set nodes and is not cleared when another type is chosen.
     */
    private String parentId;
    private String childId;

    public AlarmCardsPresenter(AlarmCardsDisplay display)
    {
	super();

	this.display = display;
	this.display.setAddActionToken(UrlAction.ADD.getToken());

	// Handlers are bound once, in the constructor, so every card click reaches doJump for the life
	// of the presenter.
	bindCardHandlers();
    }

    @Override
    protected void loadData(CommonDisplayItem cdi)
    {
	// The view is cleared first, so a failed or slow reply leaves empty cards rather than the
	// previous item's data.
	display.clearView();

	OverviewDataRequest request = super.buildRequest(cdi, timeframe, false);

	// The reply comes back asynchronously through the callback below, after loadData has returned.
	LoadEventsDataCommand cmd = new LoadEventsDataCommand(Framework.getSession("netflow"));
	cmd.setRequest(request);

	Framework.execute(cmd,
		new ServiceResponse<LoadEventsDataResponse>()
		{
		    @Override
		    public void onResponse(LoadEventsDataResponse result)
		    {
			if (!result.isSuccess())
			{
			    return;
			}

			display.updateView(result.isNodeWithDefinedAlarm(), result.getEventStatistics(), false);
		    }
		});
    }

    private void bindCardHandlers()
    {
	display.addCardClickHandler(new ClickHandler()
	{
	    @Override
	    public void onClick(ClickEvent event)
	    {
		// Every clickable card must implement HasSeverityAndClickHandlers, or this cast throws
		// ClassCastException.
		int severityLevel = ((HasSeverityAndClickHandlers) event.getSource()).getSeverityLevel().level();
		doJump(severityLevel);
	    }
	});
    }

    /**
     * Builds the switch parameters from the last recorded selection; nodeType must be non-null or
     * name() throws NullPointerException. Example: interface with owner id 12 and SNMP index 3,
     * card level 2, gives nodeType INTERFACE, eventLevel 2, parentId 12, childId 3.
     */
    private void doJump(int level)
    {
	SwitchModuleEvent switchEvent = new SwitchModuleEvent("netflow", "alarm");
	switchEvent.putSwitchParameter("overview.nodeType", nodeType.name());
	switchEvent.putSwitchParameter("overview.eventLevel", String.valueOf(level));
	switchEvent.putSwitchParameter("overview.parentId", parentId);

	// Checking the type keeps a stale childId from an earlier interface, subnet or set selection
	// out of exporter, pattern and user jumps.
	if (hasChildId(nodeType))
	{
	    switchEvent.putSwitchParameter("overview.childId", childId);
	}

	Framework.fireEvent(switchEvent);
    }

    @Override
    protected void performActions(ExporterNode exporterNode)
    {
	this.nodeType = NetflowAlarmScopeType.EXPORTER;
	this.parentId = String.valueOf(exporterNode.getId());
    }

    @Override
    protected void performActions(InterfaceNode interfaceNode)
    {
	this.nodeType = NetflowAlarmScopeType.INTERFACE;
	// An interface is addressed by its owning exporter's id plus its SNMP index.
	this.parentId = String.valueOf(interfaceNode.getOwner().getId());
	this.childId = String.valueOf(interfaceNode.getSnmpIndex());
    }

    @Override
    protected void performActions(PatternNode patternNode)
    {
	this.nodeType = NetflowAlarmScopeType.PATTERN;
	this.parentId = String.valueOf(patternNode.getId());
    }

    @Override
    protected void performActions(SubnetNode subnetNode)
    {
	this.nodeType = NetflowAlarmScopeType.SUBNET;
	// The pattern id is the parent and the node's own id the child, the same split used for sets
	// below.
	this.parentId = String.valueOf(subnetNode.getPatternId());
	this.childId = String.valueOf(subnetNode.getId());
    }

    @Override
    protected void performActions(SubnetSetNode subnetSetNode)
    {
	this.nodeType = NetflowAlarmScopeType.SET;
	this.parentId = String.valueOf(subnetSetNode.getPatternId());
	this.childId = String.valueOf(subnetSetNode.getId());
    }

    @Override
    protected void performActions(UserNameNode userNameNode)
    {
	this.nodeType = NetflowAlarmScopeType.USER;
	// User selection keys on the user id, not a node id.
	this.parentId = String.valueOf(userNameNode.getUserId());
    }

    /**
     * These are the three types whose performActions sets childId; keep the two in step when
     * adding a type.
     */
    private boolean hasChildId(NetflowAlarmScopeType type)
    {
	return (type == NetflowAlarmScopeType.INTERFACE) || (type == NetflowAlarmScopeType.SET)
		|| (type == NetflowAlarmScopeType.SUBNET);
    }
}
