/*
 * Request to store one NetflowAlarm; its reply can report the saved alarm, an RMI error or a
 * duplicate name.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowAlarmSaveCommand extends Command<FlowAlarmSaveResponse>
{
  private static final long serialVersionUID = 1L;
  private NetflowAlarm alarm;

  public FlowAlarmSaveCommand()
  {
  }

  public FlowAlarmSaveCommand(SecureSession session, NetflowAlarm alarm)
  {
    super(session);
    this.alarm = alarm;
    // As with removal, only the full constructor sets the WRITE action type and WARN log level,
    // and the empty constructor leaves them at the base defaults.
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
