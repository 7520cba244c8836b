/*
 * Adds, changes or removes a single subnet according to the command's action, and keeps dependent
 * data in step. For REMOVE it reloads the subnet and collects the set that holds nothing but this
 * subnet, together with the chain of parents that would hold nothing else. In one transaction it
 * deletes the subnet and the dashboard charts of the subnet and of those sets, and after the
 * commit it removes their Elastic traffic data. For NEW_MODIFY it refuses an address already used
 * by another subnet before persisting. Both paths then rebuild the structure cache, notify
 * ServiceController and clear SubnetCache, and the response message lists the collected sets.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsSetResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.dashboard.DashboardManager;
import rs.zendenix.icmynet.manager.dashboard.DashboardManagerImpl;
import rs.zendenix.icmynet.manager.mapping.cache.SubnetCache;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.manager.netflow.SubnetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetManagerImpl;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowSubnetsSetHandler implements CommandHandler<FlowSubnetsSetCommand, FlowSubnetsSetResponse> {

    private static Logger logger = LogManager.getLogger(FlowSubnetsSetHandler.class);

    public Class<FlowSubnetsSetCommand> getCommandClass() {
        return FlowSubnetsSetCommand.class;
    }

    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public FlowSubnetsSetResponse handle(FlowSubnetsSetCommand flowSubnetsSetCommand) {
        FlowSubnetsSetResponse response = new FlowSubnetsSetResponse();
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SubnetManager sm = new SubnetManagerImpl().setEm(em);
        Subnet subnet = flowSubnetsSetCommand.getSubnet();
        try {
            em.getTransaction().begin();
            List<SubnetSet> subnetSetsForRemoval = new ArrayList<>();
            if (flowSubnetsSetCommand.getAction() == FlowSubnetsSetCommand.Action.REMOVE) {
                // The subnet is reloaded as a managed entity so that its set, the set's children
                // and its parents can be read. An unknown id makes find return null, so the next
                // line throws and the handler returns a failed response.
                subnet = em.find(Subnet.class, subnet.getId());
                // The starting set qualifies only if it has no child sets and this subnet is its
                // only subnet. Example: set A holds only this subnet; its parent B has A as its
                // sole child and no subnets; B's parent C has two children. A and B are collected,
                // and C stops the walk.
                if (subnet.getSubnetSet() != null && subnet.getSubnetSet().getChildren().size() == 0 && subnet.getSubnetSet().getSubnets().size() == 1) {
                    subnetSetsForRemoval.add(subnet.getSubnetSet());
                    findSetsForRecursiveDelete(subnet.getSubnetSet().getParent(), subnetSetsForRemoval);
                }
                sm.deleteSubnet(subnet.getId());
                removeDashboardCharts(em, subnet, subnetSetsForRemoval);
            } else if (flowSubnetsSetCommand.getAction() == FlowSubnetsSetCommand.Action.NEW_MODIFY) {
                Subnet subnetTwin = sm.findSubnetByIPAddress(subnet.getSubnetAddress());
                // An address match with a different id counts as a duplicate, and a new subnet
                // with a null id clashes with any existing subnet at that address. The thrown
                // message is only logged; the response gets success false and no message.
                if (subnetTwin != null && !subnetTwin.getId().equals(subnet.getId())) {
                    throw new Exception("Subnet with address " + subnet.getSubnetAddress() + " already exists.");
                }
                sm.persistSubnet(subnet);
            }
            em.getTransaction().commit();
            // The Elastic data goes only once the deletion is committed.
            if (flowSubnetsSetCommand.getAction() == FlowSubnetsSetCommand.Action.REMOVE) {
                scheduleElasticDataRemoval(subnet, subnetSetsForRemoval);
            }

            StructureManager structureManager = new StructureManagerImpl();
            structureManager.setEm(em);
            structureManager.updateCache();

            ServiceController.get().notifyOnConfigurationChange(ObservationType.PATTERN_SUBNET_STRUCTURE);
            SubnetCache.getInstance().clearCache();
            response.setSuccess(true);
            // The message is the list's toString with its enclosing brackets cut off, so two sets
            // give their two texts separated by a comma; an empty list gives an empty string.
            response.setMessage(!subnetSetsForRemoval.isEmpty() ? subnetSetsForRemoval.toString().substring(1, subnetSetsForRemoval.toString().length() - 1) : "");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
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
     * Walks up from the given set and collects every ancestor set that has exactly one child set
     * and no subnets of its own, stopping at the first set that does not match.
     *
     * @param subnetSet  set to start from
     * @param subnetSets list the matching sets are added to
     */
    public void findSetsForRecursiveDelete(SubnetSet subnetSet, List<SubnetSet> subnetSets) {
        if (subnetSet != null && subnetSet.getChildren().size() == 1 && subnetSet.getSubnets().size() == 0) {
            subnetSets.add(subnetSet);
            findSetsForRecursiveDelete(subnetSet.getParent(), subnetSets);
        }
    }

    /**
     * delete traffic data from Elastic indices for related subnet and subnet sets
     * @param subnet deleted subnet
     * @param subnetSetsForRemoval subnet sets which have been removed
     */
    private void scheduleElasticDataRemoval(Subnet subnet, List<SubnetSet> subnetSetsForRemoval) {
        // One try covers every call, so if removing the subnet's data throws, the set removals are
        // skipped; the error is logged and not passed to the response.
        try {
            ElasticNodeManagerService ems = new ElasticNodeManagerService();
            ems.removeSubnet(subnet.getId());
            for (SubnetSet subnetSet : subnetSetsForRemoval) {
                ems.removeSubnetSet(subnetSet.getId());
            }
        } catch (Exception e) {
            logger.error("Error during traffic data removal form Elastic", e);
        }
    }

    /**
     * Runs in the caller's transaction. The subnet's charts are matched by its id with node type
     * SUBNETS, and each collected set's charts by the set id with SUBNETSETS; the counts are
     * summed for the log line.
     */
    private void removeDashboardCharts(EntityManager em, Subnet subnet, List<SubnetSet> subnetSetsForRemoval) {
        DashboardManager dm = new DashboardManagerImpl();
        dm.setEm(em);
        int removed = dm.deleteChartsForNode(String.valueOf(subnet.getId()), NodeType.SUBNETS);
        for (SubnetSet subnetSet : subnetSetsForRemoval) {
            removed += dm.deleteChartsForNode(String.valueOf(subnetSet.getId()), NodeType.SUBNETSETS);
        }
        logger.info("Deleted " + removed + " dashboard charts related to subnet " + subnet.getDiplayName());
    }
}
