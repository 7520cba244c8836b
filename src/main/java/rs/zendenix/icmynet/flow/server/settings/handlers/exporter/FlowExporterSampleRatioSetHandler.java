/*
 * Saves or removes exporter sample ratios on a write request. Each call opens its own
 * EntityManager, which the private helpers share through the em field, and each helper wraps its
 * single change in its own begin/commit pair. After every successful change the handler appends a
 * message naming the device and tells ServiceController that FLOW_SAMPLE_RATIO changed. The
 * finally block rolls back any transaction still open after a failure and then closes the
 * EntityManager.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers.exporter;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exporter.FlowExporterSampleRatioSetResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManager;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowExporterSampleRatioSetHandler
		implements CommandHandler<FlowExporterSampleRatioSetCommand, FlowExporterSampleRatioSetResponse> {

	private static Logger logger = LogManager.getLogger(FlowExporterSampleRatioHandler.class);
	private ServiceConfigurationManager serviceConfigurationManager;
	private EntityManager em;

	@Override
	public Class<FlowExporterSampleRatioSetCommand> getCommandClass() {
		return FlowExporterSampleRatioSetCommand.class;
	}

	@Override @SecureMethod(SecurityLevel.WRITE)
	public FlowExporterSampleRatioSetResponse handle(FlowExporterSampleRatioSetCommand command) {
		FlowExporterSampleRatioSetResponse response = new FlowExporterSampleRatioSetResponse();
		em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

		try {
			serviceConfigurationManager = new ServiceConfigurationManagerImpl();
			serviceConfigurationManager.setEm(em);

			// Only SAVE and REMOVE are handled; any other command type returns the response as it
			// was created.
			switch (command.getCommandType()) {
			case SAVE:
				if (command.getExportersSampleRatio() != null) {
					List<ExporterSampleRatio> confs = command.getExportersSampleRatio();
					// Items are committed one at a time. If a later item fails, the earlier ones
					// stay saved and keep their success messages, while the response ends with
					// success false and the error text.
					for (ExporterSampleRatio exporterSampleRatio : confs) {
						// The client's device is replaced by the managed Device with the same id,
						// so the stored ratio points at the database entity. If no device has that
						// id, device becomes null, the getDevice().getId() call in hasSampleRatio
						// throws, and the catch reports the failure.
						Device device = em.find(Device.class, exporterSampleRatio.getDevice().getId());
						exporterSampleRatio.setDevice(device);

						// The existing ratio is looked up by device id. If one is found it is
						// updated in place; otherwise the incoming object is persisted as a new
						// row.
						ExporterSampleRatio persisted = hasSampleRatio(exporterSampleRatio);
						if (persisted != null) {
							updateExporter(persisted, exporterSampleRatio);
						} else {
							saveExporter(exporterSampleRatio);
						}
						response.setSuccess(true);
						response.addMessage("Sample ratio for exporter " + exporterSampleRatio.getDevice().getName()
								+ " has been successfully saved.");
						ServiceController.get().notifyOnConfigurationChange(ObservationType.FLOW_SAMPLE_RATIO);
					}
				}
				break;
			case REMOVE:
				if (command.getExporterSampleRatio() != null) {
					// REMOVE reads the single getExporterSampleRatio value, not the SAVE list. The
					// device is looked up only so the message can name it, and deletion goes by
					// the ratio's own id.
					ExporterSampleRatio conf = command.getExporterSampleRatio();
					Device d = em.find(Device.class, conf.getDevice().getId());
					conf.setDevice(d);

					removeExporter(command.getExporterSampleRatio().getId());
					response.setSuccess(true);
					response.addMessage(
							"Sample ratio for exporter " + d.getName() + " has been successfully removed.");
					ServiceController.get().notifyOnConfigurationChange(ObservationType.FLOW_SAMPLE_RATIO);
				}
				break;
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			response.setSuccess(false);
			response.addMessage(e.getMessage());
			return response;
		} finally {
			// A helper that threw between begin and commit leaves its transaction active. Rolling
			// it back here discards that partial change before the EntityManager is closed.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
		return response;
	}

	private ExporterSampleRatio hasSampleRatio(ExporterSampleRatio exporter) {
		return serviceConfigurationManager.getSampleRatioForExporter(exporter.getDevice().getId());
	}

	/**
	 * Only the bytes, flows and packets ratios are copied onto the managed entity, so its id and
	 * device stay as stored.
	 */
	private void updateExporter(ExporterSampleRatio persisted, ExporterSampleRatio exporterSampleRatio)
			throws Exception {
		em.getTransaction().begin();
		persisted.setBytesRatio(exporterSampleRatio.getBytesRatio());
		persisted.setFlowsRatio(exporterSampleRatio.getFlowsRatio());
		persisted.setPacketsRatio(exporterSampleRatio.getPacketsRatio());
		serviceConfigurationManager.persistSampleRatio(persisted);
		em.getTransaction().commit();
	}

	private ExporterSampleRatio saveExporter(ExporterSampleRatio exporterSampleRatio) throws Exception {
		em.getTransaction().begin();
		ExporterSampleRatio exporterSampleRatioNew = serviceConfigurationManager.persistSampleRatio(exporterSampleRatio);
		em.getTransaction().commit();
		return exporterSampleRatioNew;
	}

	private void removeExporter(Long id) {
		em.getTransaction().begin();
		serviceConfigurationManager.removeSampleRatio(id);
		em.getTransaction().commit();
	}
}
