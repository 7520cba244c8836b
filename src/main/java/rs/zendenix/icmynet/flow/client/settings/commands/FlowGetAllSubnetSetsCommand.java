/*
 * Request for subnet sets that holds a table Request alongside the session.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.commons.table.data.Request;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowGetAllSubnetSetsCommand extends Command<FlowGetAllSubnetSetsResponse>
{
  private static final long serialVersionUID = 1L;

  /**
   * Set only through the two-argument constructor, since there is no setter; a command built empty
   * returns null from getRequestData.
   */
  private Request requestData;


  public FlowGetAllSubnetSetsCommand()
  {
  }


  public FlowGetAllSubnetSetsCommand(SecureSession session, Request requestData) {
    super(session);
    this.requestData = requestData;
  }


  public Request getRequestData() {
    return this.requestData;
  }
}
