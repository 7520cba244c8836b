/*
 * Request carrying only its session; its reply, FlowConfigurationGetResponse, brings back a
 * FlowConfiguration.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowConfigurationGetCommand extends Command<FlowConfigurationGetResponse>
{
  private static final long serialVersionUID = 1L;

  public FlowConfigurationGetCommand()
  {
  }

  public FlowConfigurationGetCommand(SecureSession session) {
    super(session);
  }
}
