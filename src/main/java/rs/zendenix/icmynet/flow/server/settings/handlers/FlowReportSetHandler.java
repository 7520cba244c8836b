/*
 * Adds, updates or removes a scheduled report and keeps NetflowReportScheduler in step with the
 * database. The report is first unscheduled, then removed or saved inside one transaction through
 * the manager that matches its runtime type. Only after a successful commit is the saved copy
 * handed back to the scheduler. A removed report therefore stays unscheduled, and so does one
 * whose save fails.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportSetResponse;
import rs.zendenix.icmynet.flow.server.report.NetflowReportScheduler;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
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

public class FlowReportSetHandler implements CommandHandler<FlowReportSetCommand, FlowReportSetResponse> {

	private static Logger logger = LogManager.getLogger(FlowReportSetHandler.class);

	@Override
	public Class<FlowReportSetCommand> getCommandClass() {
		return FlowReportSetCommand.class;
	}

	@SecureMethod(SecurityLevel.WRITE)
	@Override
	public FlowReportSetResponse handle(FlowReportSetCommand command) {
		FlowReportSetResponse response = new FlowReportSetResponse();
		//Uzimamo entity menadzer
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		NetflowReportManager nrm = new NetflowReportManagerImpl();
		//Setovanje prethodno kreiranog entity menadzera
		nrm.setEm(em);
		DashboardManager dm = new DashboardManagerImpl();
		//Setovanje prethodno kreiranog entity menadzera
		dm.setEm(em);
		try {
			//Pokretanje transakcije
			em.getTransaction().begin();
			//Uzimanje izvestaja iz komande
			ScheduledReport scheduledReport = command.getReport();
			// These stay null for removals and for report types other than NetflowReport and
			// DashboardReport, so nothing is rescheduled in those cases.
			NetflowReport netflowReportToSchedule = null;
			DashboardReport dashboardReportToSchedule = null;
			//Ukoliko je izvestaj primerak NetflowReport klase
			if(scheduledReport instanceof NetflowReport) {
				// The current schedule is dropped for every action, so both removal and update
				// start from an unscheduled report.
				NetflowReportScheduler.get().unscheduleReport((NetflowReport) scheduledReport);
				//Ukoliko se akcija iz komande proverava da li se izvestaj uklanja
				if(command.getAction() == FlowReportSetCommand.ACTION.REMOVE) {
					nrm.removeReport((NetflowReport) scheduledReport);
				} else {
					//Cuva se ili azurira izvestaj
					netflowReportToSchedule = nrm.saveOrUpdateReport((NetflowReport) scheduledReport);
				}
			}
			//Ukoliko je izvestaj primerak DashboardReport klase
			else if(scheduledReport instanceof DashboardReport) {
				NetflowReportScheduler.get().unscheduleReport((DashboardReport) scheduledReport);
				//Ukoliko se akcija iz komande proverava da li se izvestaj uklanja
				if(command.getAction() == FlowReportSetCommand.ACTION.REMOVE) {
					dm.removeDashboardReport((DashboardReport) scheduledReport);
				} else {
					//Cuva se ili azurira izvestaj
					dashboardReportToSchedule = dm.updateDashboardReport((DashboardReport) scheduledReport);
				}
			}
			//Upis u bazu podataka
			em.getTransaction().commit();
			//Zakazivanje izvestaja
			if(netflowReportToSchedule != null) {
				// Scheduling runs only after the commit, so the scheduler receives a report whose
				// changes are already stored; a commit failure skips this step entirely.
				NetflowReportScheduler.get().scheduleReport(netflowReportToSchedule);
			}
			if(dashboardReportToSchedule != null) {
				NetflowReportScheduler.get().scheduleReport(dashboardReportToSchedule);
			}
			response.setSuccess(true);
		} catch (Exception e) {
			// Only the database work is rolled back. The unscheduling done earlier is not undone,
			// so a failed update leaves the report without a schedule.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			logger.error(e.getMessage(), e);
			response.setSuccess(false);
			response.setMessage(e.getMessage());
		}
		finally {
			em.close();
		}
		return response;
	}
}
