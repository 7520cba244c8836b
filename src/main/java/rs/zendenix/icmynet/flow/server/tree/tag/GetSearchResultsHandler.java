/*
 * Runs a free-text device search and returns the matching devices as exporter nodes. The search
 * string from the command goes to DeviceComponentSearchManager using the request's EntityManager,
 * and the devices it finds are converted by ExporterNodeFactory. Any failure is logged and
 * reported as success false.
 */
package rs.zendenix.icmynet.flow.server.tree.tag;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetSearchResultsCommand;
import rs.zendenix.icmynet.flow.client.ui.tree.commands.GetSearchResultsResponse;
import rs.zendenix.icmynet.flow.client.ui.tree.nodes.ExporterNode;
import rs.zendenix.icmynet.flow.server.tree.ExporterNodeFactory;
import rs.zendenix.icmynet.manager.device.DeviceComponentSearchManager;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetSearchResultsHandler extends EmCommandHandler<GetSearchResultsCommand, GetSearchResultsResponse> {

    private static final Logger logger = LogManager.getLogger(GetSearchResultsHandler.class);


    /**
     * Declares GetSearchResultsCommand as the command type handled here.
     */
    public Class<GetSearchResultsCommand> getCommandClass() {
        return GetSearchResultsCommand.class;
    }

    @Override
    public GetSearchResultsResponse handle(EntityManager em, GetSearchResultsCommand command) {

        GetSearchResultsResponse response = new GetSearchResultsResponse();
        try {
            // The search text is passed on unchanged; any trimming or handling of an empty string
            // is left to deviceSearch.
            String searchFor = command.getSearchFor();

            DeviceComponentSearchManager deviceComponentManager = new DeviceComponentSearchManager();
            // The search manager has to be given the EntityManager before deviceSearch is called.
            deviceComponentManager.setEm(em);

            List<Device> devices = deviceComponentManager.deviceSearch(searchFor);

            ExporterNodeFactory exporterNodeFactory = new ExporterNodeFactory();

            // The found devices are converted in a single call, so a failure on any device
            // discards the whole result.
            List<ExporterNode> exporterNodes = exporterNodeFactory.from(devices);

            response.setExporters(exporterNodes);
            response.setSuccess(true);

            return response;

        }
        catch (Exception e) {
            // No partial result is sent: the response keeps only success false.
            logger.error(e.getMessage(), e);
            response.setSuccess(false);
            return response;
        }
    }
}
