/*
 * Saves or deletes a subnet set according to the command's persist flag, then rebuilds the
 * structure cache, clears SubnetSetCache and tells ServiceController that the subnet structure
 * changed. A delete also removes the dashboard charts that point at the set, inside the same
 * transaction, and after the commit asks the Elastic service to drop the set's traffic data. A
 * failure is logged, rolls back an open transaction and returns success false without a message.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetSetResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.dashboard.DashboardManager;
import rs.zendenix.icmynet.manager.dashboard.DashboardManagerImpl;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetSetCache;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManagerImpl;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowSubnetSetSetHandler implements CommandHandler<FlowSubnetSetSetCommand, FlowSubnetSetSetResponse> {


    private static Logger logger = LogManager.getLogger(FlowSubnetSetSetHandler.class);

    public Class<FlowSubnetSetSetCommand> getCommandClass() {
        return FlowSubnetSetSetCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public FlowSubnetSetSetResponse handle(FlowSubnetSetSetCommand command) {
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SubnetSetManager ssm = new SubnetSetManagerImpl().setEm(em);
        SubnetSet subnetSet = command.getSubnetSet();
        FlowSubnetSetSetResponse response = new FlowSubnetSetSetResponse();
        try {
            // The transaction wraps both branches, so a persist, or a delete together with its
            // chart removal, is committed or rolled back as one unit.
            em.getTransaction().begin();
            if (command.isPersist()) {
                ssm.persistSet(subnetSet);
            } else {
                // Delete and chart removal run inside the open transaction; the Elastic cleanup
                // follows the commit, since a rollback could not bring its data back.
                ssm.deleteSet(subnetSet.getId());
                removeDashboardCharts(em, subnetSet);
            }
            em.getTransaction().commit();
            if (!command.isPersist()) {
                scheduleElasticDataRemoval(subnetSet);
            }

            // The structure cache is rebuilt only after the commit, through the same
            // EntityManager, so it sees the saved or deleted set.
            StructureManager structureManager = new StructureManagerImpl();
            structureManager.setEm(em);
            structureManager.updateCache();

            SubnetSetCache.getInstance().clearCache();
            ServiceController.get().notifyOnConfigurationChange(ObservationType.PATTERN_SUBNET_STRUCTURE);

            response.setSuccess(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // A failure after the commit, for example in the cache rebuild or the notification,
            // finds no active transaction, so the change stays stored while the response reports
            // failure.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            response.setSuccess(false);
        } finally {
            em.close();
        }
        return response;
    }

    /**
     * Errors from the Elastic service are caught and logged here, so they never turn an already
     * committed delete into a failed response.
     */
    private void scheduleElasticDataRemoval(SubnetSet subnetSet) {
        try {
            ElasticNodeManagerService ems = new ElasticNodeManagerService();
            ems.removeSubnetSet(subnetSet.getId());
        } catch (Exception e) {
            logger.error("Error during traffic data removal form Elastic", e);
        }
    }

    /**
     * Uses the caller's EntityManager, so the chart deletions join the open transaction and roll
     * back with it. Charts are matched by the set id written as a string with node type
     * SUBNETSETS, for example id 12 becomes "12", and the number removed is logged.
     */
    private void removeDashboardCharts(EntityManager em, SubnetSet subnetSet) {
        DashboardManager dm = new DashboardManagerImpl();
        dm.setEm(em);
        int removed = dm.deleteChartsForNode(String.valueOf(subnetSet.getId()), NodeType.SUBNETSETS);
        logger.info("Deleted " + removed + " dashboard charts related to set " + subnetSet.getSetName());
    }
}
