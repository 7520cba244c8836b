/*
 * Request to save or remove a ScheduledReport; the report and the action are both set through
 * setters after construction.
 */
package rs.zendenix.icmynet.flow.client.settings.commands;

import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowReportSetCommand extends Command<FlowReportSetResponse>
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds SAVE or REMOVE, and the action field is null until setAction runs. Unlike the other
   * write commands here, neither constructor sets a WRITE action type or WARN log level.
   */
  public static enum ACTION {
    SAVE, 
    REMOVE;
  }

  private ScheduledReport report;
  private ACTION action;

  public FlowReportSetCommand()
  {
  }

  public FlowReportSetCommand(SecureSession session) {
    super(session);
  }

  public ScheduledReport getReport() {
    return this.report;
  }

  public void setReport(ScheduledReport report) {
    this.report = report;
  }

  public ACTION getAction() {
    return this.action;
  }

  public void setAction(ACTION action) {
    this.action = action;
  }
}
