/*
 * Request to store or delete a SubnetSet, with the choice fixed by an Action given at
 * construction.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowSubnetSetSetCommand extends Command<FlowSubnetSetSetResponse>
{
  private static final long serialVersionUID = 1L;
  private SubnetSet subnetSet;
  private Action action;
  
public enum Action { NEW_MODIFY,
	REMOVE}

  /**
   * Package-private, so outside this package the public constructor is the only way to build the
   * command, and no setter exists for the action.
   */
  FlowSubnetSetSetCommand()
  {
  }

  public FlowSubnetSetSetCommand(SecureSession session, SubnetSet subnetSet, Action action) {
    super(session);
    this.subnetSet = subnetSet;
    this.action = action;
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public SubnetSet getSubnetSet() {
    return this.subnetSet;
  }

  public void setSubnetSet(SubnetSet subnetSet) {
    this.subnetSet = subnetSet;
  }

  /**
   * True only for NEW_MODIFY; REMOVE or a null action both give false, so a command built empty
   * reads as a removal.
   */
  public boolean isPersist() {
    return (this.action == Action.NEW_MODIFY);
  }
}
