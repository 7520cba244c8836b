/*
 * Serves the subnet-set list for a settings grid. When the command carries request data, it reads
 * paging, two text filters and the sort direction, then asks SubnetSetManager for one page plus a
 * total count using the same filters. Without request data it loads every set and counts them. A
 * fresh EntityManager is opened per call and closed in the finally block before the response is
 * built.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowGetAllSubnetSetsCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowGetAllSubnetSetsResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManagerImpl;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowGetAllSubnetSetsHandler implements CommandHandler<FlowGetAllSubnetSetsCommand, FlowGetAllSubnetSetsResponse> {

    public Class<FlowGetAllSubnetSetsCommand> getCommandClass() {
        return FlowGetAllSubnetSetsCommand.class;
    }

    @Override
    public FlowGetAllSubnetSetsResponse handle(FlowGetAllSubnetSetsCommand command) {
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SubnetSetManager sm = new SubnetSetManagerImpl().setEm(em);

        List<SubnetSet> subnetSets;
        Long totalSize = 0L;

        try {
            if (command.getRequestData() != null) {
                int offset = command.getRequestData().getRange().getStartIndex();
                int pageSize = command.getRequestData().getRange().getPageSize();
                String nameFilter = command.getRequestData().getFilterBy("subnetName");
                String descrFilter = command.getRequestData().getFilterBy("subnetDescription");

                // Sorting is always by subnetName; only the direction comes from the request, and
                // without that sort key it falls back to ascending.
                String orderBy = null;
                String direction = null;
                if (command.getRequestData().getOrderBy("subnetName") != null) {
                    orderBy = "subnetName";
                    direction = command.getRequestData().getOrderBy("subnetName").name();
                } else {
                    orderBy = "subnetName";
                    direction = "ASCENDING";
                }
                subnetSets = sm.findSubnetSetsBy(nameFilter, descrFilter, offset, pageSize, orderBy, direction);
                // The total comes from a separate count query, so it reflects all matches rather
                // than the page: 50 matches with pageSize 20 give 20 rows and totalSize 50.
                totalSize = sm.findSubnetSetsCountBy(nameFilter, descrFilter);
            } else {
                subnetSets = sm.getAllSets();
                // Without request data there is no paging, so the list length is the total.
                totalSize = (long) subnetSets.size();
            }
        } finally {
            em.close();
        }

        // The Long total is narrowed to int for the response, and the list passes through
        // removeProxiesFor after the EntityManager is already closed.
        FlowGetAllSubnetSetsResponse response = new FlowGetAllSubnetSetsResponse((List<SubnetSet>) JpaUtils.removeProxiesFor(subnetSets), totalSize.intValue());
        response.setSuccess(true);
        return response;
    }

}
