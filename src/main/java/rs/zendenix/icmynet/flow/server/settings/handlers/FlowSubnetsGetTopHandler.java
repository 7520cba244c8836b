/*
 * Returns two subnet lists in one response: every subnet, and the subnets that getSubnetsNotInSets
 * yields. Both lists go through JpaUtils.removeProxiesFor while the EntityManager is still open.
 * The EntityManager is closed in finally, even if a lookup throws, and nothing is written.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetTopCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowSubnetsGetTopResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.SubnetManager;
import rs.zendenix.icmynet.manager.netflow.SubnetManagerImpl;
import rs.zendenix.icmynet.model.netflow.structure.Subnet;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowSubnetsGetTopHandler implements CommandHandler<FlowSubnetsGetTopCommand, FlowSubnetsGetTopResponse> {
    public Class<FlowSubnetsGetTopCommand> getCommandClass() {
        return FlowSubnetsGetTopCommand.class;
    }

    @Override
    public FlowSubnetsGetTopResponse handle(FlowSubnetsGetTopCommand flowSubnetsGetTopCommand) {
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        SubnetManager ssm = new SubnetManagerImpl().setEm(em);
        try {
            List<Subnet> allSubnets = ssm.getAllSubnets();
            List<Subnet> topSubnets = ssm.getSubnetsNotInSets();
            // Argument order matters: the full list is the first argument and the
            // getSubnetsNotInSets result the second.
            FlowSubnetsGetTopResponse response = new FlowSubnetsGetTopResponse((List) JpaUtils.removeProxiesFor(allSubnets), (List) JpaUtils.removeProxiesFor(topSubnets));
            response.setSuccess(true);
            return response;

        } finally {
            em.close();
        }
    }
}
