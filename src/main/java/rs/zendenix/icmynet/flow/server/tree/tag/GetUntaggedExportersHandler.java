/*
 * Returns every exporter on the network that has no tag, converted to exporter nodes. It uses the
 * same DeviceManagerImpl query that GetTagsHandler uses for its untagged flag, so on unchanged
 * data this list is non-empty exactly when that flag was true. Any exception is logged and the
 * response is returned with success false.
 */
package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetUntaggedExportersCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetUntaggedExportersResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.server.tree.ExporterNodeFactory;
import rs.zendenix.icmynet.manager.device.DeviceManagerImpl;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetUntaggedExportersHandler
        extends EmCommandHandler<GetUntaggedExportersCommand, GetUntaggedExportersResponse> {

    private static final Logger logger = LogManager.getLogger(GetUntaggedExportersHandler.class);


    /**
     * Declares GetUntaggedExportersCommand as the command type handled here.
     */
    public Class<GetUntaggedExportersCommand> getCommandClass() {
        return GetUntaggedExportersCommand.class;
    }

    @Override
    public GetUntaggedExportersResponse handle(EntityManager em, GetUntaggedExportersCommand command) {
        GetUntaggedExportersResponse response = new GetUntaggedExportersResponse();

        try {

            DeviceManagerImpl deviceManager = new DeviceManagerImpl();
            deviceManager.setEm(em);

            ExporterNodeFactory deviceNodeFactory = new ExporterNodeFactory();

            // The untagged-exporter query runs on the request's EntityManager, which was set on
            // the manager just above.
            List<Device> exportersOnNetwork = deviceManager.findExportersOnNetworkWithoutTag();

            List<ExporterNode> exportersOnNetworkNodes = deviceNodeFactory.from(exportersOnNetwork);

            response.setExporters(exportersOnNetworkNodes);
            // Reached only after conversion succeeds, so a true flag always comes with a list,
            // which may be empty.
            response.setSuccess(true);
            return response;

        }
        catch (Exception e) {
            // On failure the exporter list stays unset.
            logger.error(e.getMessage(), e);
            response.setSuccess(false);
            return response;
        }

    }
}
