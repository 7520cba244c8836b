/*
 * Reply to an alarm removal with two fields: the removed id, stored in a field named removed but
 * exposed as getRemovedId, and an RMI error text. Both stay null until set.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class FlowAlarmRemoveResponse extends Response
{
  private static final long serialVersionUID = 1L;
  private Long removed;
  private String rmiError;

  public Long getRemovedId()
  {
    return this.removed;
  }

  public void setRemovedId(Long removed) {
    this.removed = removed;
  }

  public String getRmiError() {
    return this.rmiError;
  }

  public void setRmiError(String rmiError) {
    this.rmiError = rmiError;
  }
}
