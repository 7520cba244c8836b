/*
 * Creates, updates or deletes a flow pattern inside one transaction and then refreshes dependent
 * state. For NEW_MODIFY, handle rejects a name used by another pattern, rebuilds the criteria from
 * the command's non-empty strings and persists the pattern; for REMOVE, it deletes the pattern and
 * its dashboard charts. After commit, a removal triggers Elastic data cleanup, the structure cache
 * is updated and PatternCache is cleared, while failures roll back and mark the response
 * unsuccessful. The configuration-change notification is sent after the EntityManager closes,
 * whatever the outcome.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.NodeType;
import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsSetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsSetResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ConfigurationUpdateException;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.flow.server.elastic.service.ElasticNodeManagerService;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.dashboard.DashboardManager;
import rs.zendenix.icmynet.manager.dashboard.DashboardManagerImpl;
import rs.zendenix.icmynet.manager.mapping.cache.PatternCache;
import rs.zendenix.icmynet.manager.netflow.PatternManager;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.netflow.StructureManager;
import rs.zendenix.icmynet.manager.netflow.StructureManagerImpl;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.view.commons.input.InvalidInputException;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Pattern Set Service handler
 */
public class FlowPatternsSetHandler implements CommandHandler<FlowPatternsSetCommand, FlowPatternsSetResponse> {

    private static Logger logger = LogManager.getLogger(FlowPatternsGetHandler.class);
    /**
     * Assigned at the start of every handle call and read by isNameOccupied, so that method
     * depends on handle having set it first.
     */
    private PatternManager pm;

    public Class<FlowPatternsSetCommand> getCommandClass() {
        return FlowPatternsSetCommand.class;
    }

    /**
     * The entry point
     *
     * @param command
     * @return response
     */
    @Override
    @SecureMethod(SecurityLevel.WRITE)
    public FlowPatternsSetResponse handle(FlowPatternsSetCommand command) {

        FlowPatternsSetResponse response = new FlowPatternsSetResponse();
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        pm = new PatternManagerImpl();
        pm.setEm(em);
        String name = command.getPatternName();
        String desc = command.getPatternDescription();
        String address = command.getAddressCriteria();
        String exporter = command.getExporterCriteria();
        String service = command.getServiceCriteria();
        String as = command.getAsCriteria();
        String protocol = command.getProtocolCriteria();
        String qos = command.getQosCriteria();
        String nexthop = command.getNextHopCriteria();

        //check if this is pattern modification.
        Pattern pattern = command.getPattern() == null ? new Pattern() : command.getPattern();

        // Everything from the name check to commit runs in one transaction, so an exception in any
        // step rolls back all database changes made by this call.
        try {
            em.getTransaction().begin();

            if (command.getAction() == FlowPatternsSetCommand.Action.NEW_MODIFY) {
                //throw exception if same name is already used
                if (isNameOccupied(command)) {
                    // Thrown inside the transaction, so the InvalidInputException catch below
                    // rolls back and passes this message on as the response reason.
                    throw new InvalidInputException("Pattern name is already taken");
                }

                // For a stored pattern, the old criteria are dropped so that the ones added below
                // replace them instead of adding to them. A new pattern has a null id and nothing
                // to clear.
                if ((pattern.getId() != null) && (pattern.getPatternCriterions() != null)) {
                    pattern.getPatternCriterions().clear();
                }
                pattern.setPatternName(name);
                // An empty description leaves the current one in place, so an edit cannot blank it
                // through this path.
                if (!desc.isEmpty()) {
                    pattern.setPatternDescription(desc);
                }
                // Each criterion type is added only when its string is non-empty, so the pattern
                // ends up with zero to seven criteria, at most one per type.
                if (!address.isEmpty()) {
                    PatternCriteria criteria = new PatternCriteria();
                    criteria.setCriteriaType(PatternCriteriaType.ADDRESS);
                    criteria.setCriteria(address);
                    pattern.addPatternCriterion(criteria);

                }
                if (!exporter.isEmpty()) {
                    PatternCriteria criteria = new PatternCriteria();
                    criteria.setCriteriaType(PatternCriteriaType.EXPORTER);
                    criteria.setCriteria(exporter);
                    pattern.addPatternCriterion(criteria);
                }
                if (!service.isEmpty()) {
                    PatternCriteria criteria = new PatternCriteria();
                    criteria.setCriteriaType(PatternCriteriaType.SERVICE);
                    criteria.setCriteria(service);
                    pattern.addPatternCriterion(criteria);
                }
                if (!as.isEmpty()) {
                    PatternCriteria criteria = new PatternCriteria();
                    criteria.setCriteriaType(PatternCriteriaType.AS);
                    criteria.setCriteria(as);
                    pattern.addPatternCriterion(criteria);
                }
                if (!protocol.isEmpty()) {
                    PatternCriteria criteria = new PatternCriteria();
                    criteria.setCriteriaType(PatternCriteriaType.PROTOCOL);
                    criteria.setCriteria(protocol);
                    pattern.addPatternCriterion(criteria);
                }
                if (!qos.isEmpty()) {
                    PatternCriteria criteria = new PatternCriteria();
                    criteria.setCriteriaType(PatternCriteriaType.QOS);
                    criteria.setCriteria(qos);
                    pattern.addPatternCriterion(criteria);
                }
                if (!nexthop.isEmpty()) {
                    PatternCriteria criteria = new PatternCriteria();
                    criteria.setCriteriaType(PatternCriteriaType.NEXT_HOP);
                    criteria.setCriteria(nexthop);
                    pattern.addPatternCriterion(criteria);
                }

                pm.persistPattern(pattern);
            } else if (command.getAction() == FlowPatternsSetCommand.Action.REMOVE) {
                pm.deletePattern(pattern.getId());

                // Uses the same EntityManager, so the chart deletion commits or rolls back
                // together with the pattern deletion.
                removeDashboardCharts(em, pattern);
            }

            em.getTransaction().commit();
            // Runs after the commit, so a deletion that is rolled back keeps its Elastic data; its
            // errors are only logged, so a failed Elastic removal does not fail the deletion.
            if (command.getAction() == FlowPatternsSetCommand.Action.REMOVE) {
                scheduleElasticDataRemoval(pattern);
            }

            // Reuses the still-open EntityManager after commit, so the structure cache is rebuilt
            // from the committed data.
            StructureManager structureManager = new StructureManagerImpl();
            structureManager.setEm(em);
            structureManager.updateCache();

            response.setSuccess(true);
            // Reached only when every step above succeeded; after any exception the pattern cache
            // is left as it was.
            PatternCache.getInstance().clearCache();
        } catch (InvalidInputException e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            response.setSuccess(false);
            response.setReason(e.getMessage());
            logger.error("", e);
        } catch (Exception e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            // Other failures also roll back but set no reason, so the client only sees success
            // false.
            response.setSuccess(false);
            logger.error("", e);

        } finally {
            em.close();
        }

        // Runs whether or not the action succeeded; a failure here turns a successful response
        // into an unsuccessful one, with the notification's message as reason.
        try {
            //now something is changed in configuration
            ServiceController.get().notifyOnConfigurationChange(ObservationType.PATTERN_SUBNET_STRUCTURE);
        } catch (ConfigurationUpdateException e) {
            response.setSuccess(false);
            response.setReason(e.getMessage());
            logger.error("", e);
        }

        // The pattern is returned even on failure, either as the command's object or as the newly
        // built one.
        response.setPattern((Pattern)JpaUtils.removeProxiesFor(pattern));
        return response;
    }

    /**
     * Returns true if a pattern other than the one being edited already uses the requested name (case-insensitive).
     *
     * @param command
     * @return
     */
    private boolean isNameOccupied(FlowPatternsSetCommand command) {
        boolean occupied = false;

        List<Pattern> allPatterns = pm.getAllPatterns();

        for (Pattern pattern : allPatterns) {
            // The pattern being edited is skipped by id, so it may keep its own name, while a new
            // pattern is compared against all of them. Editing id 5 to "Web" while id 7 is named
            // "WEB" reports the name as occupied.
            if ((command.getPattern() == null) || !pattern.getId().equals(command.getPattern().getId())) {
                if (pattern.getPatternName().equalsIgnoreCase(command.getPatternName())) {
                    occupied = true;
                    break;
                }
            }
        }

        return occupied;
    }

    /**
     * Removes the pattern's Elastic traffic data by pattern id through a service created for this
     * call.
     */
    private void scheduleElasticDataRemoval(Pattern pattern) {
        try {
            ElasticNodeManagerService ems = new ElasticNodeManagerService();
            ems.removePattern(pattern.getId());
        } catch (Exception e) { // caught here so that a failed removal does not fail the current action
            logger.error("Error during traffic data removal form Elastic", e);
        }
    }

    private void removeDashboardCharts(EntityManager em, Pattern pattern) {
        DashboardManager dm = new DashboardManagerImpl();
        dm.setEm(em);

        // Charts are matched by the pattern id as a string together with the PATTERNS node type;
        // for example, id 42 gives node id "42". The returned count is only logged.
        int removed = dm.deleteChartsForNode(String.valueOf(pattern.getId()), NodeType.PATTERNS);
        logger.info("Deleted " + removed + " dashboard charts related to pattern " + pattern.getPatternName());
    }

}
