/*
 * Request carrying only its session, typed so that its reply is a FlowReportGetResponse.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowReportGetCommand extends Command<FlowReportGetResponse>
{
  private static final long serialVersionUID = 1L;

  public FlowReportGetCommand()
  {
  }

  public FlowReportGetCommand(SecureSession session) {
    super(session);
  }
}
