/*
 * Returns patterns for a settings grid. PatternManager does the name filtering and sorting, while
 * the four address filters, paging and counting run in memory. handle loads every pattern that
 * matches the name filter and narrows the list once per non-empty address filter through
 * filterPatternList. That method keeps the patterns for which isAddressIncluded finds a matching
 * network in the local or external part of an ADDRESS criterion. handle then records the count and
 * cuts out the requested page; without request data, all patterns are returned unpaged.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowPatternsGetResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.PatternManager;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.model.netflow.structure.Pattern;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteria;
import rs.zendenix.icmynet.model.netflow.structure.PatternCriteriaType;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowPatternsGetHandler implements CommandHandler<FlowPatternsGetCommand, FlowPatternsGetResponse> {

    public Class<FlowPatternsGetCommand> getCommandClass() {
        return FlowPatternsGetCommand.class;
    }

    @Override
    public FlowPatternsGetResponse handle(FlowPatternsGetCommand command) {

        FlowPatternsGetResponse response = new FlowPatternsGetResponse();
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        PatternManager pm = new PatternManagerImpl();
        pm.setEm(em);
        List<Pattern> patterns;
        Long size;

        if (command.getRequest() != null) {
            String nameFilter = command.getRequest().getFilterBy("patternName");
            String patternLocalIncludedFilter = command.getRequest().getFilterBy("patternLocalIncluded");
            String patternLocalExcludedFilter = command.getRequest().getFilterBy("patternLocalExcluded");
            String patternExternalIncludedFilter = command.getRequest().getFilterBy("patternExternalIncluded");
            String patternExternalExcludedFilter = command.getRequest().getFilterBy("patternExternalExcluded");

            String orderBy = null;
            String direction = null;
            int offset = command.getRequest().getRange().getStartIndex();
            int pageSize = command.getRequest().getRange().getPageSize();

            // Only patternName is sortable; a missing sort key means ascending order.
            if (command.getRequest().getOrderBy("patternName") != null) {
                orderBy = "patternName";
                direction = command.getRequest().getOrderBy("patternName").name();
            } else {
                orderBy = "patternName";
                direction = "ASCENDING";
            }

            // The full name-filtered list is fetched because the address filters and paging are
            // applied to it afterwards.
            patterns = pm.getPatternsWithoutPaging(nameFilter, orderBy, direction);
            // The filters run one after another on the previous result, so a pattern must satisfy
            // every non-empty one.
            if (patternLocalIncludedFilter != null && !patternLocalIncludedFilter.isEmpty()) {
                patterns = filterPatternList(patterns, true, true, patternLocalIncludedFilter);
            }
            if (patternLocalExcludedFilter != null && !patternLocalExcludedFilter.isEmpty()) {
                patterns = filterPatternList(patterns, true, false, patternLocalExcludedFilter);
            }
            if (patternExternalIncludedFilter != null && !patternExternalIncludedFilter.isEmpty()) {
                patterns = filterPatternList(patterns, false, true, patternExternalIncludedFilter);
            }
            if (patternExternalExcludedFilter != null && !patternExternalExcludedFilter.isEmpty()) {
                patterns = filterPatternList(patterns, false, false, patternExternalExcludedFilter);
            }

            // The total is taken after filtering and before paging, so the client sees how many
            // patterns match in all.
            size = (long) patterns.size();
            // Both bounds are clamped to the list size. With 25 patterns, offset 20 and pageSize
            // 10 give subList(20, 25), five items, and offset 30 gives subList(25, 25), an empty
            // page. The view is copied into its own ArrayList.
            patterns = new ArrayList<Pattern>(patterns.subList(Math.min(offset, patterns.size()), (offset + pageSize) > patterns.size() ? patterns.size() : offset + pageSize));
        } else {
            patterns = pm.getAllPatterns();

            size = (long) patterns.size();
        }

        em.close();

        response.setPatterns((List<Pattern>) JpaUtils.removeProxiesFor(patterns));
        response.setTotalSize(size);
        response.setSuccess(true);
        return response;
    }

    // a ! in front of an address means not included (excluded)
    private boolean isAddressIncluded(List<PatternCriteria> patternCriterions, boolean internal, boolean included, String address) {
        // Index 0 selects the local part and 1 the external part of a criterion string split on
        // '#'.
        int index = internal ? 0 : 1;
        for (PatternCriteria pc : patternCriterions) {
            // Only the first ADDRESS criterion that splits into exactly three segments decides the
            // result. Other criteria are skipped, and a pattern without such a criterion never
            // matches.
            if (pc.getCriteriaType() == PatternCriteriaType.ADDRESS) {
                String[] segments = pc.getCriteria().split("#");
                if (segments.length != 3) {
                    continue;
                }
                // A '%' segment makes the pattern fail both the included and the excluded filter
                // for that side.
                if (segments[index].equals("%")) {
                    return false;
                } else {
                    // Networks on a side are separated by ';'. With included true only entries
                    // without a leading '!' are checked, and with included false only entries that
                    // have one.
                    String[] networks = segments[index].split(";");
                    for (String network : networks) {
                        boolean condition;
                        if (included) {
                            condition = !network.startsWith("!");
                        } else {
                            condition = network.startsWith("!");
                        }
                        if (condition) {
                            // we found a network that fits the filter
                            if (network.indexOf(address) != -1) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new list of the patterns accepted by isAddressIncluded, keeping their order and
     * leaving the input list unchanged.
     */
    private List<Pattern> filterPatternList(List<Pattern> patternList, boolean internal, boolean included, String address) {
        List<Pattern> returnList = new ArrayList<Pattern>();

        for (Pattern p : patternList) {
            if (isAddressIncluded(p.getPatternCriterions(), internal, included, address)) {
                returnList.add(p);
            }
        }
        return returnList;
    }

}
