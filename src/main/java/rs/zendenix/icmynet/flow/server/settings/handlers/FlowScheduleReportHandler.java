/*
 * Saves a scheduled report sent by the client and registers it again with NetflowReportScheduler,
 * with netflow reports and dashboard reports handled in separate branches chosen by runtime type.
 * Each branch first takes off any existing schedule, then writes the report in its own
 * transaction, and only after the commit schedules the saved report. A netflow report whose name
 * belongs to another report is refused before anything is written. Any exception is logged, rolls
 * back a transaction that is still open, and comes back as a failed response carrying the
 * exception message.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.FlowScheduleReportResponse;
import rs.zendenix.icmynet.flow.server.report.NetflowReportScheduler;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.dashboard.DashboardManager;
import rs.zendenix.icmynet.manager.dashboard.DashboardManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowReportManager;
import rs.zendenix.icmynet.manager.netflow.NetflowReportManagerImpl;
import rs.zendenix.icmynet.model.common.ScheduledReport;
import rs.zendenix.icmynet.model.dashboard.DashboardReport;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.report.NetflowReport;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowScheduleReportHandler implements CommandHandler<FlowScheduleReportCommand, FlowScheduleReportResponse> {

    private static Logger logger = LogManager.getLogger(FlowScheduleReportHandler.class);

    public Class<FlowScheduleReportCommand> getCommandClass() {
        return FlowScheduleReportCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public FlowScheduleReportResponse handle(FlowScheduleReportCommand command) {
        FlowScheduleReportResponse response = new FlowScheduleReportResponse();

        // One EntityManager backs both managers, so either save runs in the transaction begun on
        // it; it is closed in finally on every path, including the early return.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        NetflowReportManager nrm = new NetflowReportManagerImpl();
        nrm.setEm(em);
        DashboardManager dm = new DashboardManagerImpl();
        dm.setEm(em);

        try {
            ScheduledReport scheduledReport = command.getReport();

            if (scheduledReport instanceof NetflowReport) {
                NetflowReport netflowReport = (NetflowReport) scheduledReport;
                NetflowReport report = nrm.getReportByName(netflowReport.getName());
                // A name clash with a different id stops the save and is reported as a failure,
                // with the message giving the reason.
                if (report != null && !report.getId().equals(netflowReport.getId())) {
                    response.setMessage("Report name already exists.");
                    response.setSuccess(false);
                    return response;
                } else if (report != null) {
                    NetflowReportScheduler.get().unscheduleReport(netflowReport);
                }

                em.getTransaction().begin();
                report = nrm.saveOrUpdateReport(netflowReport);
                em.getTransaction().commit();

                response.setSuccess(true);
                // The scheduler gets the result of JpaUtils.removeProxiesFor instead of the
                // managed entity, because the EntityManager that returned it is closed in finally.
                NetflowReportScheduler.get().scheduleReport((NetflowReport) JpaUtils.removeProxiesFor(report));
            } else if (scheduledReport instanceof DashboardReport) {
                DashboardReport dashboardReport = (DashboardReport) scheduledReport;

                // A non-null id marks a dashboard report that was saved before, so its old
                // schedule is cleared first; a new report, with a null id, has nothing to clear.
                if (dashboardReport.getId() != null) {
                    NetflowReportScheduler.get().unscheduleReport(dashboardReport);
                }

                em.getTransaction().begin();
                DashboardReport report = dm.updateDashboardReport(dashboardReport);
                em.getTransaction().commit();

                response.setSuccess(true);
                NetflowReportScheduler.get().scheduleReport((DashboardReport) JpaUtils.removeProxiesFor(report));
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The transaction is still open only if the failure came between begin and commit; an
            // exception from scheduling after the commit leaves the save committed while the
            // response still reports failure.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            response.setSuccess(false);
            response.setMessage(e.getMessage());
        } finally {
            em.close();
        }

        return response;
    }
}
