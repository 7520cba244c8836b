/*
 * Request to delete one NetflowAlarm, holding that alarm alongside the session.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowAlarmRemoveCommand extends Command<FlowAlarmRemoveResponse>
{
  private static final long serialVersionUID = 1L;
  private NetflowAlarm alarm;

  public FlowAlarmRemoveCommand()
  {
  }

  public FlowAlarmRemoveCommand(SecureSession session, NetflowAlarm alarm)
  {
    super(session);
    this.alarm = alarm;
    // Only this two-argument constructor marks the command as a WRITE logged at WARN; an instance
    // built empty and filled through setAlarm keeps the base Command defaults.
    setActionType(Command.ActionType.WRITE);
    setLogLevel(Command.LogLevel.WARN);
  }

  public NetflowAlarm getAlarm() {
    return this.alarm;
  }

  public void setAlarm(NetflowAlarm alarm) {
    this.alarm = alarm;
  }
}
