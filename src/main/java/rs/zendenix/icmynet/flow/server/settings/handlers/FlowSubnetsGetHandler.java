/*
 * Returns subnets for a table view. With a request in the command it returns one filtered and
 * sorted page plus the total count of matches; without one it returns the full list. Results pass
 * through JpaUtils.removeProxiesFor before the EntityManager is closed.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.SubnetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetManagerImpl;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowSubnetsGetHandler implements CommandHandler<FlowSubnetsGetCommand, FlowSubnetsGetResponse> {
    public Class<FlowSubnetsGetCommand> getCommandClass() {
        return FlowSubnetsGetCommand.class;
    }

    @Override
    public FlowSubnetsGetResponse handle(FlowSubnetsGetCommand flowSubnetsGetCommand) {
        FlowSubnetsGetResponse response = new FlowSubnetsGetResponse();
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SubnetManager sm = new SubnetManagerImpl().setEm(em);
        List<Subnet> subnets;
        Long totalSize;

        if (flowSubnetsGetCommand.getRequest() != null) {
            // Offset and page size come from the request range; for example, start 40 and size 20
            // asks for up to 20 rows beginning at position 40.
            int offset = flowSubnetsGetCommand.getRequest().getRange().getStartIndex();
            int pageSize = flowSubnetsGetCommand.getRequest().getRange().getPageSize();
            String nameFilter = flowSubnetsGetCommand.getRequest().getFilterBy("subnetName");
            String descrFilter = flowSubnetsGetCommand.getRequest().getFilterBy("subnetDescription");
            String addressFilter = flowSubnetsGetCommand.getRequest().getFilterBy("subnetAddress");
            String orderBy = null;
            String direction = null;
            // Only one sort column is used. An order on subnetName wins over one on subnetAddress,
            // and with neither set the list falls back to subnetAddress DESCENDING; the direction
            // is the enum constant's name.
            if (flowSubnetsGetCommand.getRequest().getOrderBy("subnetName") != null) {
                orderBy = "subnetName";
                direction = flowSubnetsGetCommand.getRequest().getOrderBy("subnetName").name();
            } else if (flowSubnetsGetCommand.getRequest().getOrderBy("subnetAddress") != null) {
                orderBy = "subnetAddress";
                direction = flowSubnetsGetCommand.getRequest().getOrderBy("subnetAddress").name();
            } else {
                orderBy = "subnetAddress";
                direction = "DESCENDING";
            }
            subnets = sm.findSubnetsBy(nameFilter, addressFilter, descrFilter, offset, pageSize, orderBy, direction);
            // The count uses the same three filters but no paging, so totalSize is the number of
            // all matches and not the page length. The filters are passed in name, address,
            // description order.
            totalSize = sm.findSubnetsCountBy(nameFilter, addressFilter, descrFilter);
        } else {
            subnets = sm.getAllSubnets();
            // Without a request, the total is simply the size of the full list.
            totalSize = (long) subnets.size();
        }
        response.setSubnets((List) JpaUtils.removeProxiesFor(subnets));
        em.close();
        response.setTotalSize(totalSize);
        response.setSuccess(true);
        return response;
    }
}
