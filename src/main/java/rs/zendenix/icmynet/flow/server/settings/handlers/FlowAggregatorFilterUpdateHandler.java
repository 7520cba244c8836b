/*
 * Server-side handler for the command that asks for the flow filtering configuration to be
 * reloaded. It does no filtering work itself; it only tells the service controller that
 * FLOW_FILTERING changed, so each registered observer reloads its own settings. The response
 * reports whether that notification call completed without an exception.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.ServiceController;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAggregatorFilterUpdateCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAggregatorFilterUpdateResponse;
import rs.zendenix.icmynet.flow.observer.configuration.ObservationType;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowAggregatorFilterUpdateHandler
    implements
    CommandHandler<FlowAggregatorFilterUpdateCommand, FlowAggregatorFilterUpdateResponse> {
  private static Logger logger = LogManager
      .getLogger(FlowAggregatorFilterUpdateHandler.class);

  /**
   * Identifies the command type this handler answers.
   */
  public Class<FlowAggregatorFilterUpdateCommand> getCommandClass() {
    return FlowAggregatorFilterUpdateCommand.class;
  }

  @Override
  public FlowAggregatorFilterUpdateResponse handle(FlowAggregatorFilterUpdateCommand command) {
    FlowAggregatorFilterUpdateResponse response = new FlowAggregatorFilterUpdateResponse();
    try {
      // Let the observers reload the flow filtering configuration.
      ServiceController.get().notifyOnConfigurationChange(ObservationType.FLOW_FILTERING);
      response.setSuccess(true);
    } catch (Exception e) {
      logger.error("Could not update flow aggregator filter", e);
      response.setSuccess(false);
    }
    return response;
  }

}
