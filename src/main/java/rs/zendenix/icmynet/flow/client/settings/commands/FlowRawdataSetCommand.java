/*
 * Request carrying a RawdataConfiguration to be written; the configuration is supplied through
 * setConfiguration, not through a constructor.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.flow.shared.RawdataConfiguration;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowRawdataSetCommand extends Command<FlowRawdataSetResponse>
{
  private static final long serialVersionUID = 1L;
  private RawdataConfiguration config;

  public FlowRawdataSetCommand()
  {
    // Both constructors classify the command as a WRITE logged at WARN, as
    // FlowConfigurationSetCommand does, so an instance built either way carries the same
    // classification.
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public FlowRawdataSetCommand(SecureSession session) {
    super(session);
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public RawdataConfiguration getConfiguration() {
    return this.config;
  }

  public void setConfiguration(RawdataConfiguration config) {
    this.config = config;
  }
}
