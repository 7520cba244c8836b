/*
 * Answers a read request for every exporter sample ratio. It opens a fresh EntityManager, loads
 * all ratios through ServiceConfigurationManagerImpl, sorts them by device name and returns them
 * in the response. The EntityManager and manager are kept in fields but are created again on each
 * handle call, and the finally block closes the EntityManager whether loading succeeded or failed.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers.exporter;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManager;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManagerImpl;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.view.commons.table.data.SortDirection;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowExporterSampleRatioHandler
		implements CommandHandler<FlowExporterSampleRatioCommand, FlowExporterSampleRatioResponse> {

	private static Logger logger = LogManager.getLogger(FlowExporterSampleRatioHandler.class);
	private ServiceConfigurationManager serviceConfigurationManager;
	private EntityManager em;

	@Override
	public Class<FlowExporterSampleRatioCommand> getCommandClass() {
		return FlowExporterSampleRatioCommand.class;
	}

	@Override @SecureMethod(SecurityLevel.READ)
	public FlowExporterSampleRatioResponse handle(FlowExporterSampleRatioCommand command) {
		FlowExporterSampleRatioResponse response = new FlowExporterSampleRatioResponse();
		em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			serviceConfigurationManager = new ServiceConfigurationManagerImpl();
			serviceConfigurationManager.setEm(em);
			// The manager's list is passed through JpaUtils.removeProxiesFor and cast back to a
			// List of ExporterSampleRatio, and that list is what gets sorted and sent.
			List<ExporterSampleRatio> allSampleRatios = (List) JpaUtils
					.removeProxiesFor(serviceConfigurationManager.getAllSampleRatios());
			
			// Only an explicit DESCENDING order on "exporterName" reverses the order. No entry,
			// ascending or any other value takes the ascending branch. Names compare without case,
			// so "core-A" sorts before "Core-b" ascending and after it descending.
			if (command.getRequest().getOrderBy("exporterName") != null && command.getRequest().getOrderBy("exporterName") == SortDirection.DESCENDING) {
				Collections.sort(allSampleRatios, (e1, e2)-> e2.getDevice().getName().compareToIgnoreCase(e1.getDevice().getName()));
			} else {
				Collections.sort(allSampleRatios, (e1, e2)-> e1.getDevice().getName().compareToIgnoreCase(e2.getDevice().getName()));
			}
			
			response.setExporters(allSampleRatios);
			response.setSuccess(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			response.setSuccess(false);
			response.setMessage(e.getMessage());
			return response;
		} finally {
			em.close();
		}

		return response;
	}
}
