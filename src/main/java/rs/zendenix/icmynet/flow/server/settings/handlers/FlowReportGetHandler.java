/*
 * Collects the reports returned by the netflow report manager and the dashboard manager into one
 * ScheduledReport list for the client. Both managers share one EntityManager, and no transaction
 * is opened because the handler only reads. Each list passes through JpaUtils.removeProxiesFor
 * before being merged. On error the exception message is returned and no list is set.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowReportGetResponse;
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

public class FlowReportGetHandler implements CommandHandler<FlowReportGetCommand, FlowReportGetResponse> {

	private static Logger logger = LogManager.getLogger(FlowReportGetHandler.class);

	@Override
	public Class<FlowReportGetCommand> getCommandClass() {
		return FlowReportGetCommand.class;
	}

	@SecureMethod(SecurityLevel.READ)
	@Override
	public FlowReportGetResponse handle(FlowReportGetCommand command) {
		FlowReportGetResponse response = new FlowReportGetResponse();
		//Uzimamo entity menadzer
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		NetflowReportManager nrm = new NetflowReportManagerImpl();
		//Setujemo prethodno kreirani entity menadzer
		nrm.setEm(em);
		DashboardManager dm = new DashboardManagerImpl();
		//Setujemo prethodno kreirani entity menadzer
		dm.setEm(em);
		// Netflow reports come first and dashboard reports follow. The list reaches the response
		// only after both queries have succeeded, so a failure never returns a partial list.
		List<ScheduledReport> result = new ArrayList<>();
		try {
			//Uzimamo listu netflow izvestaja
			List<NetflowReport> listNetflow = nrm.getAllReports();
			// The raw List cast accepts the returned list as NetflowReport elements without a
			// compile-time check; a wrong element type would only fail later when an element is
			// read.
			List<NetflowReport> netflowReports = (List) JpaUtils.removeProxiesFor(listNetflow);
			result.addAll(netflowReports);
			//Uzimamo listu dashboard izvestaja
			List<DashboardReport> listDashboard = dm.findAllDashboardReports();
			List<DashboardReport> dashboardReports = (List) JpaUtils.removeProxiesFor(listDashboard);
			result.addAll(dashboardReports);
			//Rezultat se postavlja u response
			response.setScheduledReports(result);
			response.setSuccess(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			response.setSuccess(false);
			// getMessage can be null, in which case the client receives a failed response with no
			// explanatory text.
			response.setMessage(e.getMessage());
		}
		finally {
			//Zatvara se entity menadzer koji je otvoren
			em.close();
		}
		return response;
	}
}
