/*
 * Request that carries a FlowConfiguration to be written; the configuration is supplied through
 * setConfiguration after construction.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.flow.shared.FlowConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowConfigurationSetCommand extends Command<FlowConfigurationSetResponse>
{
  private static final long serialVersionUID = 1L;
  private FlowConfiguration config;

  public FlowConfigurationSetCommand()
  {
    // Both constructors mark the command as a WRITE logged at WARN, so it gets the same
    // classification however it is built; neither constructor takes the configuration.
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public FlowConfigurationSetCommand(SecureSession session) {
    super(session);
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public FlowConfiguration getConfiguration() {
    return this.config;
  }

  public void setConfiguration(FlowConfiguration config) {
    this.config = config;
  }
}
