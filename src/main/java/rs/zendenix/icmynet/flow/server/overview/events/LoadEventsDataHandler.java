/*
 * Answers a LoadEventsDataCommand by running two visitors over the request it carries.
 * DeepAlarmDefinitionsHandler runs first and checks whether any alarm definition covers the
 * requested node. Only if one does is DeepEventsDataHandler run to collect event statistics. Both
 * visitors use the EntityManager passed to handle, and any exception is logged and returned as an
 * unsuccessful response instead of being thrown.
 */
package rs.zendenix.icmynet.flow.server.overview.events;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadEventsDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadEventsDataResponse;
import rs.zendenix.icmynet.flow.server.overview.events.handler.DeepAlarmDefinitionsHandler;
import rs.zendenix.icmynet.flow.server.overview.events.handler.DeepEventsDataHandler;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class LoadEventsDataHandler extends EmCommandHandler<LoadEventsDataCommand, LoadEventsDataResponse> {

    private static Logger logger = LogManager.getLogger(LoadEventsDataHandler.class);

    public Class<LoadEventsDataCommand> getCommandClass() {
        return LoadEventsDataCommand.class;
    }

    @Override
    public LoadEventsDataResponse handle(EntityManager em, LoadEventsDataCommand command) {
        LoadEventsDataResponse response = new LoadEventsDataResponse();
        try {
            OverviewDataRequest request = command.getRequest();
            // The alarm check gates the statistics query. When it returns false, eventStatistics
            // is never set, yet the response still reports success.
            boolean nodeHasDefinedAlarm = request.acceptAlarmDefinitionHandler(new DeepAlarmDefinitionsHandler(em));
            response.setNodeWithDefinedAlarm(nodeHasDefinedAlarm);
            if (nodeHasDefinedAlarm) {
                EventStatistics eventStatistics = request.acceptEventDataHandler(new DeepEventsDataHandler(em));
                response.setEventStatistics(eventStatistics);
            }
            response.setSuccess(true);
            return response;
        } catch (Exception e) {
            logger.error("Error", e);
            response.setSuccess(false);
            return response;
        }
    }

}
