/*
 * Reply carrying the alarm list as one settable field, which stays null, not empty, until
 * setAlarms runs.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import java.util.List;

import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowAlarmGetResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private List<NetflowAlarm> alarms;

  public List<NetflowAlarm> getAlarms()
  {
    return this.alarms;
  }

  public void setAlarms(List<NetflowAlarm> alarms) {
    this.alarms = alarms;
  }
}
