/*
 * Exports the whole flow configuration to XML, or imports it back from an uploaded file, depending
 * on the command type. One EntityManager is created per call and handed to every manager, so all
 * reads and writes share one persistence context, and it is closed in finally. Export gathers each
 * kind of configuration, turns each list into XML nodes on a FlowRootNode and serializes that into
 * the response content. Import parses the file into a FlowRootNode, writes every section inside
 * one transaction, then updates the structure cache and notifies ServiceController of the
 * configuration kinds that changed.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers.exportimport;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.exportimport.FlowExportImportResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.server.ConfUploadServlet;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.manager.filter.FilterActionManager;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.manager.login.LoginManager;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.manager.netflow.ExportImportManager;
import rs.zendenix.icmynet.manager.netflow.ExportImportManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManager;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.manager.netflow.PatternManager;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManager;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManagerImpl;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManagerImpl;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.conf.CounterConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.DefaultConfiguration;
import rs.zendenix.icmynet.model.netflow.conf.ExporterSampleRatio;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.model.xml.FlowRootNode;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowExportImportHandler
		implements CommandHandler<FlowExportImportCommand, FlowExportImportResponse> {

	/**
	 * Patterns whose name equals this exactly are left out of the export.
	 */
	private final static String ALL_TRAFFIC_PATTERN = "All Traffic";
	private static Logger logger = LogManager.getLogger(FlowExportImportHandler.class);

	@Override
	public Class<FlowExportImportCommand> getCommandClass() {
		return FlowExportImportCommand.class;
	}

	@Override
	@SecureMethod(SecurityLevel.WRITE)
	public FlowExportImportResponse handle(FlowExportImportCommand command) {
		FlowExportImportResponse response = new FlowExportImportResponse();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

		try {
			ExportImportManager exportImportManager = new ExportImportManagerImpl();
			exportImportManager.setEm(em);

			// Only EXPORT and IMPORT are handled; any other command type returns the response as
			// it was created. Export opens no transaction and only reads.
			if (FlowExportImportCommand.COMMAND_TYPE.EXPORT.equals(command.getCommandType())) {
				PatternManager patternManager = new PatternManagerImpl();
				patternManager.setEm(em);
				SubnetManager subnetManager = new SubnetManagerImpl();
				subnetManager.setEm(em);
				SubnetSetManager subnetSetManager = new SubnetSetManagerImpl();
				subnetSetManager.setEm(em);
				ServiceConfigurationManager serviceConfigurationManager = new ServiceConfigurationManagerImpl();
				serviceConfigurationManager.setEm(em);
				NetflowAlarmManager netflowAlarmManager = new NetflowAlarmManagerImpl();
				netflowAlarmManager.setEm(em);
				FilterActionManager filterActionManager = new FilterActionManagerImpl(em);
				SystemPropertiesManager systemPropertiesManager = new SystemPropertiesManagerImpl();
				systemPropertiesManager.setEm(em);
				LoginManager loginManager = new LoginManagerImpl();
				loginManager.setEm(em);

				// Pattern list
				List<Pattern> patternList = patternManager.getAllPatterns().stream()
						.filter(pattern -> !ALL_TRAFFIC_PATTERN.equals(pattern.getPatternName()))
						.collect(Collectors.toList());

				// Subnet list
				List<Subnet> subnetList = subnetManager.getAllSubnets();

				// Subnet set list
				List<SubnetSet> subnetSetList = subnetSetManager.getAllSets();

				// Default counter configuration list
				List<DefaultConfiguration> defaultConfigurationList = serviceConfigurationManager
						.getDefaultCounterConfiguratons();

				// Counter configuration list
				List<CounterConfiguration> counterConfigurationList = serviceConfigurationManager
						.getCounterConfigurations();

				// Alarm list
				List<NetflowAlarm> alarmList = netflowAlarmManager.getAllAlarms();

				// Filter set
				FilterActionSet filterSet = filterActionManager.findByServiceName("NETFLOW");
				filterSet.getActions();

				// Exporter sampling ratio
				List<ExporterSampleRatio> exporterSampleRatioList = serviceConfigurationManager.getAllSampleRatios();

				// System properties
				List<SystemProperty> systemPropertyList = systemPropertiesManager.getPropertiesForModule("netflow");

				// Users
				List<User> userList = loginManager.getAllUsers();

				// The node builders are invoked on the ExportImportManagerImpl type, hence the
				// casts. Each one converts one entity list, or the filter set, into the node form
				// stored on the root.
				FlowRootNode flowRootNode = new FlowRootNode();
				flowRootNode.setPatternList(
						((ExportImportManagerImpl) exportImportManager).getPatternNodes(patternList));
				flowRootNode
						.setSubnetList(((ExportImportManagerImpl) exportImportManager).getSubnetNodes(subnetList));
				flowRootNode.setSubnetSetList(
						((ExportImportManagerImpl) exportImportManager).getSubnetSetNodes(subnetSetList));
				flowRootNode.setDefaultConfigList(((ExportImportManagerImpl) exportImportManager)
						.getDefaultConfigNodes(defaultConfigurationList));
				flowRootNode.setCounterConfigList(((ExportImportManagerImpl) exportImportManager)
						.getCounterConfigNodes(counterConfigurationList));
				flowRootNode.setAlarmList(((ExportImportManagerImpl) exportImportManager).getAlarmNodes(alarmList));
				flowRootNode.setFilterSet(((ExportImportManagerImpl) exportImportManager).getFilterSetNode(filterSet));
				flowRootNode.setExporterSampleRatioList(((ExportImportManagerImpl) exportImportManager)
						.getExporterSampleRatioNodes(exporterSampleRatioList));
				flowRootNode.setConfigurationList(((ExportImportManagerImpl) exportImportManager)
						.getConfigurationNodes(systemPropertyList));
				flowRootNode.setUserList(((ExportImportManagerImpl) exportImportManager).getUserNodes(userList));

				// The serialized XML is sent back as the content, which
				// FlowConfigPrepareExportHandler then writes to a temp file.
				response.setContent(exportImportManager.exportToXml(flowRootNode).toString());
				response.setSuccess(true);
				response.setMessage("Flow configuration successfully exported.");

			} else if (FlowExportImportCommand.COMMAND_TYPE.IMPORT.equals(command.getCommandType())) {
				String filename = command.getFileName();
				String folder = ConfUploadServlet.getParsingFolder();
				File fajl = new File(folder + File.separator + filename);
				File baseDir = new File(folder + File.separator).getCanonicalFile();
				// The name is resolved against the parsing folder, and the file's canonical path
				// must stay under that folder and must exist. For example, "../other.xml" resolves
				// outside the folder and is rejected with the same "does not exist" message as an
				// absent file.
				if (!fajl.getCanonicalFile().toPath().startsWith(baseDir.toPath()) || !fajl.exists()) {
					response.setSuccess(false);
					response.setMessage("Error during flow configuration import. File " 
							+ folder + File.separator + filename + " does not exist.");
				} else {
					logger.debug("Importing from " + command.getFileName());
					Optional<FlowRootNode> flowRootNode = Optional
							.ofNullable(exportImportManager.importFromXml(fajl.getAbsolutePath()));
					if (flowRootNode.isPresent()) {
						// Every populate step runs in this one transaction. An exception in any of
						// them is rolled back in the catch, so no imported section is kept.
						em.getTransaction().begin();

						// Order matters here. Patterns and subnets are written first because the
						// Long-keyed maps they return are needed later: subnet sets take the
						// subnet map, and counter configurations and alarms take all three maps.
						Map<Long, Pattern> patternMap = exportImportManager
								.populatePatterns(flowRootNode.get().getPatternList());
						Map<Long, Subnet> subnetMap = exportImportManager
								.populateSubnets(flowRootNode.get().getSubnetList());

						Map<Long, SubnetSet> subnetSetMap = exportImportManager.populateSubnetSets(
								flowRootNode.get().getSubnetSetList(), subnetMap);

						// The counts returned by these steps decide below which
						// configuration-change notifications are sent. The alarm and user steps
						// are not counted.
						int defaultConfigsCount = exportImportManager
								.populateDefaultConfigs(flowRootNode.get().getDefaultConfigList());
						int counterConfigsCount = exportImportManager.populateCounterConfigs(
								flowRootNode.get().getCounterConfigList(), patternMap, subnetMap, subnetSetMap);
						exportImportManager.populateAlarms(flowRootNode.get().getAlarmList(), patternMap, subnetMap,
								subnetSetMap);
						int filterCount = exportImportManager.populateFilters(flowRootNode.get().getFilterSet());
						int exporterSampleRatioCount = exportImportManager
								.populateExporterSampleRatios(flowRootNode.get().getExporterSampleRatioList());
						int configurationCount = exportImportManager
								.populateConfigs(flowRootNode.get().getConfigurationList());
						exportImportManager.populateUsers(flowRootNode.get().getUserList());
						em.getTransaction().commit();

						// After commit, the structure cache is updated through a StructureManager
						// that uses the same EntityManager.
						StructureManager structureManager = new StructureManagerImpl();
						structureManager.setEm(em);
						structureManager.updateCache();
						// Each notification fires only when its section wrote something. For
						// example, 0 default and 3 counter configurations sum to 3, so
						// COUNTER_CONFIGURATION is announced and the TopNValueCache is cleared.
						// PATTERN_SUBNET_STRUCTURE is announced on every successful import.
						if (defaultConfigsCount + counterConfigsCount > 0) {
							ServiceController.get()
									.notifyOnConfigurationChange(ObservationType.COUNTER_CONFIGURATION);
							TopNValueCache.getInstance().cleanCache();
						}
						if (filterCount > 0)
							ServiceController.get().notifyOnConfigurationChange(ObservationType.FLOW_FILTERING);
						if (exporterSampleRatioCount > 0)
							ServiceController.get().notifyOnConfigurationChange(ObservationType.FLOW_SAMPLE_RATIO);
						if (configurationCount > 0)
							ServiceController.get().notifyOnConfigurationChange(ObservationType.SERVICE_PORT);
						ServiceController.get()
								.notifyOnConfigurationChange(ObservationType.PATTERN_SUBNET_STRUCTURE);

						response.setSuccess(true);
						response.setMessage("Flow configuration has been successfully imported.");
					} else {
						response.setSuccess(false);
						response.setMessage("Error during flow configuration import. " + filename 
								+ " is not a valid configuration file.");
					}
				}
			}

		} catch (Exception e) {
			// Export failures also land here and are logged and reported with the import wording.
			// A failure after commit, such as in the cache update, finds no active transaction, so
			// the committed data stays.
			logger.error("Error while importing configuration:", e);
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			response.setSuccess(false);
			// The message becomes "Error while importing configuration: <text>" when the exception
			// has a non-empty localized message, and "Error while importing configuration."
			// otherwise.
			String responseMessage = "Error while importing configuration";
			if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
				responseMessage += ": " + e.getLocalizedMessage();
			} else {
				responseMessage += ".";
			}
			response.setMessage(responseMessage);
		} finally {
			em.close();
		}

		return response;
	}

}
