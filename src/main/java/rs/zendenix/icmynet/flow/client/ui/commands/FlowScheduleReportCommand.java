/*
 * Carries one ScheduledReport and expects a FlowScheduleReportResponse; neither constructor takes
 * the report, so it is null until setReport is called.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class FlowScheduleReportCommand extends Command<FlowScheduleReportResponse> {

	private static final long serialVersionUID = 1L;

	private ScheduledReport report;

    public FlowScheduleReportCommand() {
    }

    public FlowScheduleReportCommand(SecureSession session) {
        super(session);
    }

    public ScheduledReport getReport() {
        return report;
    }

    public void setReport(ScheduledReport report) {
        this.report = report;
    }

}
