/*
 * Request carrying only its session; its reply, FlowSubnetSetsGetTopResponse, returns all subnet
 * sets plus the ones without a parent.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowSubnetSetsGetTopCommand extends Command<FlowSubnetSetsGetTopResponse>
{
  private static final long serialVersionUID = 1L;

  public FlowSubnetSetsGetTopCommand()
  {
  }

  public FlowSubnetSetsGetTopCommand(SecureSession session) {
    super(session);
  }
}
