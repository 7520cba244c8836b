/*
 * Request carrying only its session, typed so that its reply is a FlowAlarmGetResponse holding the
 * alarm list.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowAlarmGetCommand extends Command<FlowAlarmGetResponse>
{
  private static final long serialVersionUID = 1L;

  public FlowAlarmGetCommand()
  {
  }

  public FlowAlarmGetCommand(SecureSession session) {
    super(session);
  }
}
