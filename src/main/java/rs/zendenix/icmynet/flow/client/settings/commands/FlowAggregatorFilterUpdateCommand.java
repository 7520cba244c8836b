/*
 * Carries nothing but its session and expects a FlowAggregatorFilterUpdateResponse; unlike the
 * alarm save and remove commands, it sets no WRITE action type or WARN log level.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowAggregatorFilterUpdateCommand extends Command<FlowAggregatorFilterUpdateResponse>
{
  private static final long serialVersionUID = 1L;

  public FlowAggregatorFilterUpdateCommand()
  {
  }

  public FlowAggregatorFilterUpdateCommand(SecureSession session) {
    super(session);
  }
}
