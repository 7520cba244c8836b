/*
 * Request carrying only its session; its reply type, FlowRawdataGetResponse, returns a
 * RawdataConfiguration.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowRawdataGetCommand extends Command<FlowRawdataGetResponse>
{
  private static final long serialVersionUID = 1L;

  public FlowRawdataGetCommand()
  {
  }

  public FlowRawdataGetCommand(SecureSession session) {
    super(session);
  }
}
