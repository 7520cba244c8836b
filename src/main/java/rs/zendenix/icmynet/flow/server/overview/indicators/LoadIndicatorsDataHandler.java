/*
 * Serves the load-indicators command on the server. It builds an IndicatorsQueryExecutorHandler
 * over the EntityManager for this call and passes it to the command's overview request through
 * acceptIndicatorsDataHandler. The indicators data that comes back goes into the response. Any
 * exception is logged and reported as an unsuccessful response rather than thrown to the caller.
 */
package rs.zendenix.icmynet.flow.server.overview.indicators;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadIndicatorsDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadIndicatorsDataResponse;
import rs.zendenix.icmynet.flow.server.overview.indicators.handler.IndicatorsQueryExecutorHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.IndicatorsDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.indicators.OverviewIndicatorsData;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class LoadIndicatorsDataHandler
        extends EmCommandHandler<LoadIndicatorsDataCommand, LoadIndicatorsDataResponse>
{
   private static Logger logger = LogManager.getLogger(LoadIndicatorsDataHandler.class);

   public Class<LoadIndicatorsDataCommand> getCommandClass()
   {
      return LoadIndicatorsDataCommand.class;
   }

   @Override
   public LoadIndicatorsDataResponse handle(EntityManager em, LoadIndicatorsDataCommand cmd)
   {
      LoadIndicatorsDataResponse response = new LoadIndicatorsDataResponse();
      try
      {
         // A new executor is created for each command and bound to the EntityManager passed to
         // this call.
         IndicatorsDataRequestHandler handler = new IndicatorsQueryExecutorHandler(em);
         OverviewDataRequest request = cmd.getRequest();

         OverviewIndicatorsData result = request.acceptIndicatorsDataHandler(handler);

         response.setIndicatorsData(result);
         response.setSuccess(true);
      } catch (Exception e)
      {
         // Any exception from building or running the request ends up here. setIndicatorsData is
         // then skipped and the response carries success false.
         logger.error("Error", e);
         response.setSuccess(false);
      }

      return response;
   }
}
