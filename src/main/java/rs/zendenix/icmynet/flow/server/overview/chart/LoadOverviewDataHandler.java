/*
 * Answers a load-overview-data command by creating a chart query handler over the command's
 * EntityManager and passing it to the command's request, which produces the chart data placed in
 * the response. Any exception raised along that path is logged and turned into a response marked
 * unsuccessful instead of being thrown to the caller.
 */
package rs.zendenix.icmynet.flow.server.overview.chart;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadOverviewDataCommand;
import rs.zendenix.icmynet.flow.client.ui.overview.commands.LoadOverviewDataResponse;
import rs.zendenix.icmynet.flow.server.overview.chart.handler.ChartQueryExecutorHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.ChartDataRequestHandler;
import rs.zendenix.icmynet.flow.shared.overview.chart.OverviewChartData;
import rs.zendenix.icmynet.flow.shared.overview.request.OverviewDataRequest;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

/**
 * Handles {@link LoadOverviewDataCommand} and calculates actual
 * and historical overview charts.
 * 
 */
public class LoadOverviewDataHandler extends EmCommandHandler<LoadOverviewDataCommand, LoadOverviewDataResponse> {

	private static Logger logger = LogManager.getLogger(LoadOverviewDataHandler.class);
	
	public Class<LoadOverviewDataCommand> getCommandClass() {
		return LoadOverviewDataCommand.class;
	}

	@Override
	public LoadOverviewDataResponse handle(EntityManager em, LoadOverviewDataCommand cmd) {
		LoadOverviewDataResponse response = new LoadOverviewDataResponse();
		
		try {
			// A new handler is created for each command and bound to the EntityManager passed in
			// for that call.
			ChartDataRequestHandler handler = new ChartQueryExecutorHandler(em);
			OverviewDataRequest request = cmd.getRequest();
			// The request, not this class, decides how the handler is used to compute the chart
			// data.
			OverviewChartData result = request.acceptChartDataHandler(handler);
			response.setChartData(result);
			response.setSuccess(true);
			
			return response;
		} catch(Exception e) {
			// On any failure the chart data is never set here, so callers should check the success
			// flag before reading it.
			logger.error("Error", e);
			response.setSuccess(false);
			return response;
		}
	}

}
