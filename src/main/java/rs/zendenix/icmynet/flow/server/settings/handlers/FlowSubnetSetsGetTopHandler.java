/*
 * Returns every subnet set that SubnetSetManager.getAllSets yields, as one list passed through
 * JpaUtils.removeProxiesFor before the response is built. The EntityManager is closed in finally
 * once the response exists, or if the lookup throws. No filtering or paging is applied and nothing
 * is written.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetsGetTopCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetSetsGetTopResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetSetManagerImpl;
import rs.zendenix.icmynet.model.netflow.structure.SubnetSet;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowSubnetSetsGetTopHandler implements CommandHandler<FlowSubnetSetsGetTopCommand, FlowSubnetSetsGetTopResponse> {
    public Class<FlowSubnetSetsGetTopCommand> getCommandClass() {
        return FlowSubnetSetsGetTopCommand.class;
    }

    @Override
    public FlowSubnetSetsGetTopResponse handle(FlowSubnetSetsGetTopCommand flowSubnetSetsGetTopCommand) {
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SubnetSetManager ssm = new SubnetSetManagerImpl().setEm(em);
        try {
            List<SubnetSet> allSets = ssm.getAllSets();
            // The conversion runs inside the try, while the EntityManager that loaded the sets is
            // still open.
            FlowSubnetSetsGetTopResponse response = new FlowSubnetSetsGetTopResponse((List) JpaUtils.removeProxiesFor(allSets));
            response.setSuccess(true);
            return response;

        } finally {
            em.close();
        }
    }
}
