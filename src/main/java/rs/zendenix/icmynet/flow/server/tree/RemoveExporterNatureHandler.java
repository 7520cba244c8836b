/*
 * Strips the netflow exporter role from one device and deletes the data tied to it. handle opens a
 * single transaction on the EntityManager it is given. It removes the role first, then deletes
 * alarm definitions, scheduled reports, TopN rules, events, favorites, sample ratios,
 * total-traffic rows and dashboard charts in that order, flushing after each step, and then
 * commits. After the commit it clears in-memory caches and hands the remaining traffic deletion to
 * Quartz jobs and to Elastic node removal; failures in those last two are logged and do not affect
 * the success flag. The finally block sends a completion notice whenever the device was obtained,
 * even if a later step failed.
 */
package rs.zendenix.icmynet.flow.server.tree;

import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.RemoveExporterNatureResponse;
import rs.zendenix.icmynet.flow.dataremoval.DataRemovalScheduler;
import rs.zendenix.icmynet.flow.dataremoval.DeleteTrafficHelper;
import rs.zendenix.icmynet.flow.dataremoval.TrafficDataRemovalJob;
import rs.zendenix.icmynet.flow.server.dataloader.TopNValueCache;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.ModuleUtils;
import rs.zendenix.icmynet.manager.core.FavoritesManager;
import rs.zendenix.icmynet.manager.dashboard.DashboardManager;
import rs.zendenix.icmynet.manager.dashboard.DashboardManagerImpl;
import rs.zendenix.icmynet.manager.device.DeviceManager;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.manager.event.descriptor.SqlLikeSourceDescBuilder;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowReportManagerImpl;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManager;
import rs.zendenix.icmynet.manager.netflow.ServiceConfigurationManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.flow.server.rawdata.interpreter.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.login.module.ModuleIdentificator;
import rs.zendenix.icmynet.model.netflow.CommonEntity;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.conf.ExporterCounterConfiguration;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG1;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG2;
import rs.zendenix.icmynet.model.netflow.exporters.ExporterDeviceTotalG3;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotalG1;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotalG2;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotalG3;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

/**
 * Works with an EntityManager passed in to handle and never creates or closes one itself.
 */
public class RemoveExporterNatureHandler
        extends EmCommandHandler<RemoveExporterNatureCommand, RemoveExporterNatureResponse> {

    private Logger logger = LogManager.getLogger(RemoveExporterNatureHandler.class);

    @Override
    public Class<RemoveExporterNatureCommand> getCommandClass() {
        return RemoveExporterNatureCommand.class;
    }

    @Override
    public RemoveExporterNatureResponse handle(EntityManager em, RemoveExporterNatureCommand command) {
        RemoveExporterNatureResponse response = new RemoveExporterNatureResponse();
        // Declared outside the try so the finally block can test it; it stays null if
        // removeExporterNature throws, and then no completion notice is sent.
        Device removedExporter = null;
        try {
            Long exporterId = command.getExporterId();
            // All database deletions share this one transaction, so a failure in any step rolls
            // back every step, including the role removal itself.
            em.getTransaction().begin();

            // Must run first because every later step reads the returned device's id and name; a
            // null return would throw at the log call just below.
            removedExporter = removeExporterNature(em, exporterId);
            // Each flush pushes pending changes to the database inside the still-open transaction,
            // so the next step's queries see them and an error surfaces at the step that caused
            // it.
            em.flush();
            logger.info("Removing netflow nature from exporter " + removedExporter.getName());

            long deletedAlarmCnt = removeAlarmDefinitions(em, removedExporter);
            em.flush();
            logger.info("Deleted " + deletedAlarmCnt  + " alarms for exporter " + removedExporter.getName());

            long deletedReportsCnt = removeScheduledReports(em, removedExporter);
            em.flush();
            logger.info("Deleted " + deletedReportsCnt  + " scheduled reports for exporter " + removedExporter.getName());

            long deletedRulesCount = removeTopNRules(em, removedExporter);
            em.flush();
            logger.info("Deleted " + deletedRulesCount  + " TopN rules for exporter " + removedExporter.getName());

            // removeEvents logs its own two counts, so no log call follows here.
            removeEvents(em, removedExporter);
            em.flush();

            int deletedFavoritesCnt = removeFavorites(em, removedExporter);
            em.flush();
            logger.info("Deleted " + deletedFavoritesCnt + " favorites for exporter " + removedExporter.getName());

            int deletedSampleRatios = removeSampleRatios(em, removedExporter);
            em.flush();
            logger.info("Deleted " + deletedSampleRatios + " sample ratios for exporter " + removedExporter.getName());

            long removedTrafficRowsCnt = removeExporterTotalTraffic(em, removedExporter);
            em.flush();
            logger.info("Deleted " + removedTrafficRowsCnt  + " total traffic rows " + removedExporter.getName());

            int removedCharts = removeDashboardCharts(em, removedExporter);
            em.flush();
            logger.info("Deleted " + removedCharts + " dashboard charts related to exporter " + removedExporter.getName());

            // Everything after this commit runs outside the transaction. If a later call throws,
            // the catch finds no active transaction and only sets the response flag to false.
            em.getTransaction().commit();

            // reloadAppState is not wrapped in its own try, so an exception from it reaches the
            // outer catch and the response reports failure even though the deletions are already
            // committed.
            reloadAppState();

            // The remaining traffic tables are deleted later by Quartz jobs rather than in this
            // transaction; a scheduling failure is caught inside and leaves success true.
            scheduleAllDataRemoval(removedExporter);

        scheduleElasticDataRemoval(removedExporter);

        // Reached only if every step above, including cache clearing, completed without throwing.
        response.setSuccess(true);
        } catch (Exception ex) {
            logger.error("Exception while trying to remove exporter.", ex);
            // The rollback is guarded and has its own catch, so a failure while rolling back is
            // logged and the response is still returned with success false.
            try {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
            } catch (Exception e) {
                logger.error("Exception while trying to rollback transaction.", e);
            }
            response.setSuccess(false);
        } finally {
            // Runs on both success and failure whenever removeExporterNature returned a device, so
            // a failure in any later step still produces the completion notice.
            if (removedExporter != null) {
                ServiceController.get().notifyOnExporterRemovalDone(removedExporter);
            }
        }

        return response;
    }

    private void scheduleAllDataRemoval(Device removedExporter) {
        try {
            // Every removal uses this one fixed job identity; each call fires new triggers on the
            // same stored job, each with its own data.
            JobKey jobKey = JobKey.jobKey(TrafficDataRemovalJob.class.getSimpleName(), "DataRemovalScheduler Group");

            // Quartz triggerJob needs a job already stored under the key, so the job is added
            // first when absent.
            persistJobIfNeeded(jobKey);

            TrafficDataRemovalJob.JobInputData deleteExporterTrafficJobData = new TrafficDataRemovalJob.JobInputData();
            // The device is passed through JpaUtils.removeProxiesFor before going into the job
            // data, which the job reads after this transaction has ended.
            deleteExporterTrafficJobData.setExporter(JpaUtils.removeProxiesFor(removedExporter));
            deleteExporterTrafficJobData.setTablesToDelete(DeleteTrafficHelper.EXPORTER_DATA_TABLES);
            // Two triggers fire on the same job key, one for the exporter tables and one for the
            // interface tables, each carrying its own JobDataMap.
            triggerJob(deleteExporterTrafficJobData, jobKey);

            TrafficDataRemovalJob.JobInputData deleteInterfaceTrafficJobData = new TrafficDataRemovalJob.JobInputData();
            deleteInterfaceTrafficJobData.setExporter(JpaUtils.removeProxiesFor(removedExporter));
            deleteInterfaceTrafficJobData.setTablesToDelete(DeleteTrafficHelper.INTERFACE_DATA_TABLES);
            triggerJob(deleteInterfaceTrafficJobData, jobKey);

        } catch (Exception e) {
            // A scheduler failure is only logged; the committed removal stays in place.
            logger.error("Failed to start " + TrafficDataRemovalJob.class.getSimpleName() + " job.", e);
        }
    }

    private void persistJobIfNeeded(JobKey jobKey) throws SchedulerException, Exception {
        boolean alreadyPersisted = DataRemovalScheduler.get().scheduler().checkExists(jobKey);
        if (!alreadyPersisted) {
            // storeDurably is needed because Quartz addJob rejects a non-durable job with no
            // trigger; once stored, the job stays for later calls to find through checkExists.
            JobDetail cleaner = JobBuilder.newJob(TrafficDataRemovalJob.class)
                    .withIdentity(jobKey)
                    .storeDurably()
                    .build();
            DataRemovalScheduler.get().scheduler().addJob(cleaner, false);
        }
    }

    private void triggerJob(TrafficDataRemovalJob.JobInputData inputData, JobKey jobKey) throws SchedulerException, Exception {
        JobDataMap jobDataMap = new JobDataMap();
        // A fresh map is built for each call, so the two triggers fired by scheduleAllDataRemoval
        // carry separate inputs under the same fixed key.
        jobDataMap.put("TrafficDataRemovalJob_Input_Params", inputData);
        DataRemovalScheduler.get().scheduler().triggerJob(jobKey, jobDataMap);
    }

    private long removeExporterTotalTraffic(EntityManager em, Device removedExporter) {
        // Only these six total-traffic entity types are deleted inside the transaction; the other
        // traffic tables are left to the background jobs.
        List<Class<? extends CommonEntity>> tablesToDelete = Arrays.asList(
                ExporterDeviceTotalG1.class,
                ExporterDeviceTotalG2.class,
                ExporterDeviceTotalG3.class,
                ExporterInterfaceTotalG1.class,
                ExporterInterfaceTotalG2.class,
                ExporterInterfaceTotalG3.class
        );

        DeleteTrafficHelper deleteTraffic = new DeleteTrafficHelper(em, removedExporter, tablesToDelete);

        return deleteTraffic.deleteTraffic();
    }

    private int removeFavorites(EntityManager em, Device removedExporter) {
        FavoritesManager favoritesManager = new FavoritesManager();
        favoritesManager.setEm(em);
        // Two separate deletions run, one matching favorites by ancestor object and one by the
        // favorite object itself, and their counts are added together.
        int deletedFavoritesCnt = favoritesManager.deleteByAncestorFavoriteObject(removedExporter);
        deletedFavoritesCnt += favoritesManager.deleteByFavoriteObject(removedExporter);
        return deletedFavoritesCnt;
    }

    private void removeEvents(EntityManager em, Device removedExporter) {
        EventManagerImpl eventManager = new EventManagerImpl();
        eventManager.setEm(em);

        // Exporter events are matched by the prefix built with of, and interface events by the
        // stub form; each gets a trailing % so the LIKE pattern matches any suffix.
        String exporterSourceDescriptorLike = SqlLikeSourceDescBuilder.of(NetflowAlarmScopeType.EXPORTER, removedExporter.getId());
        int deletedExporterEventsCnt = bulkDeleteEvents(em, removedExporter, eventManager, exporterSourceDescriptorLike + "%");
        logger.info("Deleted " + deletedExporterEventsCnt + " events for exporter " + removedExporter.getName());

        String interfaceSourceDescriptorLike = SqlLikeSourceDescBuilder.stub(NetflowAlarmScopeType.INTERFACE, removedExporter.getId());
        int deletedInterfaceEventsCnt = bulkDeleteEvents(em, removedExporter, eventManager, interfaceSourceDescriptorLike + "%");
        logger.info("Deleted " + deletedInterfaceEventsCnt + " events for interfaces of exporter " + removedExporter.getName());
    }

    private int bulkDeleteEvents(EntityManager em, Device removedExporter, EventManagerImpl eventManager, String sourceDescriptorLike) {
        // Deletion is limited to the module registered under "netflow" in ModuleUtils.moduleMap.
        ModuleIdentificator module = ModuleUtils.moduleMap.get("netflow");
        // Deletes in batches of at most 500 and repeats until a call reports zero. If each call
        // removes up to the limit, 1,234 matching events give returns of 500, 500, 234 and 0, for
        // a total of 1,234.
        final int bulkDeleteCount = 500;
        int totalDeleted = 0;
        int deleted = eventManager.deleteEvents(sourceDescriptorLike, module, bulkDeleteCount);
        while (deleted > 0) {
            // Each batch is flushed before the next deleteEvents call.
            em.flush();
            totalDeleted += deleted;
            deleted = eventManager.deleteEvents(sourceDescriptorLike, module, bulkDeleteCount);
        }
        em.flush();
        return totalDeleted;
    }

    private void reloadAppState() {
        // Both caches are emptied after the commit so they drop entries built while the exporter
        // still had its netflow role.
        TopNValueCache.getInstance().cleanCache();
        // reload exporter interface cache
        ExporterInterfaceCache.get().clearCache();
    }

    private long removeTopNRules(EntityManager em, Device removedExporter) {
        ServiceConfigurationManager confManager = new ServiceConfigurationManagerImpl();
        confManager.setEm(em);

        long deletedCount = 0;
        // There is at most one exporter-level rule, and the lookup returns null when none exists;
        // interface-level rules come back as a list and are handled below.
        ExporterCounterConfiguration exporterTopNRule = confManager.getExporterCounterConfiguration(removedExporter.getId());
        if (exporterTopNRule != null) {
            confManager.deleteEntity(exporterTopNRule);
            deletedCount += 1;
        }

        // Each rule is deleted as it is counted (a count of a list's stream would not visit them).
        deletedCount += confManager.getInterfaceCounterConfigurationAll(removedExporter.getId())
                .stream()
                .mapToLong(rule -> { confManager.deleteEntity(rule); return 1; })
                .sum();

        return deletedCount;
    }

    private long removeScheduledReports(EntityManager em, Device removedExporter) {
        NetflowReportManagerImpl reportManager = new NetflowReportManagerImpl();
        reportManager.setEm(em);

        // Same pattern: each report is deleted as it is counted.
        return reportManager.getAllReportsByDevice(removedExporter)
                .stream()
                .mapToLong(report -> { reportManager.deleteEntity(report); return 1; })
                .sum();
    }

    private Device removeExporterNature(EntityManager em, Long exporterId) {
        DeviceManager mngr = new DeviceManagerImpl();
        mngr.setEm(em);
        Device exporterToRemove = mngr.findDeviceById(exporterId);
        // Every later step uses the device returned by the manager, not the one found by id.
        Device removedExporter = mngr.removeExporterNature(exporterToRemove);

        // Listeners are told at the start, while the transaction is still open; the matching
        // notifyOnExporterRemovalDone follows in the finally block of handle.
        ServiceController.get().notifyOnExporterRemove(removedExporter);

        return removedExporter;
    }

    private long removeAlarmDefinitions(EntityManager em, Device removedExporter) {
        NetflowAlarmManagerImpl alarmManager = new NetflowAlarmManagerImpl();
        alarmManager.setEm(em);

        // Alarms of both exporter scope and interface scope are candidates.
        List<NetflowAlarmScopeType> possibleScopeTypes = Arrays.asList(NetflowAlarmScopeType.EXPORTER,
                NetflowAlarmScopeType.INTERFACE);

        String exporterIdString = String.valueOf(removedExporter.getId());

        // The exporter id is passed as a string together with the StartsWith matcher; each alarm
        // returned is deleted as it is counted, like the rules and reports.
        return alarmManager.getAlarmsForScopeIdOrAnyScopeIdAndScopeTypeList(possibleScopeTypes,
                                                                            exporterIdString,
                                                                            new NetflowAlarmManagerImpl.StartsWith(),
                                                                            false)
                .stream()
                .mapToLong(alarm -> { alarmManager.deleteEntity(alarm); return 1; })
                .sum();
    }

    private int removeSampleRatios(EntityManager em, Device removedExporter) {
        ServiceConfigurationManager mngr = new ServiceConfigurationManagerImpl();
        mngr.setEm(em);
        return mngr.removeSampleRatioForDevice(removedExporter);
    }

    private void scheduleElasticDataRemoval(Device exporter) {
        try {
            // Runs after the commit; any exception is only logged, so it never changes the
            // response.
            ElasticNodeManagerService ems = new ElasticNodeManagerService();
            ems.removeExporter(exporter);
        } catch (Exception e) {
            logger.error("Error during traffic data removal form Elastic", e);
        }
    }

    private int removeDashboardCharts(EntityManager em, Device removedExporter) {
        DashboardManager dm = new DashboardManagerImpl();
        dm.setEm(em);
        // Charts are selected by the exporter id as a string and the EXPORTERS node type.
        return dm.deleteChartsForNode(String.valueOf(removedExporter.getId()), NodeType.EXPORTERS);
    }
}
