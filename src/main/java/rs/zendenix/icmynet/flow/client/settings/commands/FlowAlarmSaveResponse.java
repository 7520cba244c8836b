/*
 * Reply to an alarm save with three outcomes a caller can check: the stored alarm, an RMI error
 * message and a duplicate-name flag. The three fields are independent, and nothing here keeps them
 * consistent with one another.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowAlarmSaveResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private NetflowAlarm saved;
  private String rmiError;
  /**
   * Starts false explicitly, so a reply that never calls setDuplicateNameError reports no name
   * clash.
   */
  private boolean duplicateNameError = false;

  public NetflowAlarm getSavedAlarm()
  {
    return this.saved;
  }

  public void setSavedAlarm(NetflowAlarm alarm) {
    this.saved = alarm;
  }

  public String getRmiError() {
    return this.rmiError;
  }

  public void setRmiError(String error) {
    this.rmiError = error;
  }

  public boolean isDuplicateNameError() {
    return this.duplicateNameError;
  }

  public void setDuplicateNameError(boolean duplicateNameError) {
    this.duplicateNameError = duplicateNameError;
  }
}
