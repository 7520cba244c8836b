/*
 * Answers the client's exporter-removal status command by asking the data removal scheduler which
 * jobs are executing right now, and reports success separately from the answer.
 */
package rs.zendenix.icmynet.flow.server.check;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobExecutionContext;

import rs.zendenix.icmynet.flow.client.ui.commands.ExporterRemovalStatusCheckCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.ExporterRemovalStatusCheckResponse;
import rs.zendenix.icmynet.flow.dataremoval.DataRemovalScheduler;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class ExporterRemovalStatusCheckHandler implements CommandHandler<ExporterRemovalStatusCheckCommand, ExporterRemovalStatusCheckResponse>
{
	private static Logger logger = LogManager.getLogger(ExporterRemovalStatusCheckHandler.class);
	
	@Override
	public Class<ExporterRemovalStatusCheckCommand> getCommandClass()
	{
		return ExporterRemovalStatusCheckCommand.class;
	}
	
	@Override
	public ExporterRemovalStatusCheckResponse handle(ExporterRemovalStatusCheckCommand command)
	{
		ExporterRemovalStatusCheckResponse response = new ExporterRemovalStatusCheckResponse();

		try
		{
			List<JobExecutionContext> currentlyExecutingJobs = DataRemovalScheduler.get().scheduler().getCurrentlyExecutingJobs();
			// Any running job counts, whatever it does; an empty list means no removal is in
			// progress.
			response.setDataRemovalInProgress(!currentlyExecutingJobs.isEmpty());
			response.setSuccess(true);	
		}
		catch(Exception e)
		{
			logger.error(  "Error while checking exporter removal job status", e);
			// When the scheduler cannot be queried, the in-progress flag is never set, so callers
			// should read it only when success is true.
			response.setSuccess(false);
		}
		
		return response;
	}
	
}
