/*
 * Answers an Elasticsearch availability check command by pinging the cluster through the client
 * held by the shared ElasticConnectionProvider instance. The response reports two things: whether
 * the check itself ran (success) and what the ping returned (ping).
 */
package rs.zendenix.icmynet.flow.server.elastic;

import co.elastic.clients.elasticsearch.ElasticsearchClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.elastic.ElasticConnectionProvider;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.ElasticAvailabilityCheckResponse;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class ElasticAvailabilityCheckHandler
        implements CommandHandler<ElasticAvailabilityCheckCommand, ElasticAvailabilityCheckResponse> {
    private static Logger logger = LogManager.getLogger(ElasticAvailabilityCheckHandler.class);

    public Class<ElasticAvailabilityCheckCommand> getCommandClass() {
        return ElasticAvailabilityCheckCommand.class;
    }

    @Override
    public ElasticAvailabilityCheckResponse handle(ElasticAvailabilityCheckCommand command) {
        // Success starts false, so a failure anywhere before the ping completes leaves the
        // response marked unsuccessful.
        final ElasticAvailabilityCheckResponse response = new ElasticAvailabilityCheckResponse();
        response.setSuccess(false);
        try {
            final ElasticsearchClient higLevelClient = ElasticConnectionProvider
                    .ecpInstance
                    .getClient8x();

            boolean pong = higLevelClient
                    .ping()
                    .value();

            response.setPing(pong);
            response.setSuccess(true);
            return response;
        } catch (Exception e) {
            logger.error("Error getting Elasticsearch Instance: ", e);
            response.setSuccess(false);
            return response;
        }
    }
}
