/*
 * Runs a database performance check for the time span given in the command and returns its
 * message, always marking the response successful.
 */
package rs.zendenix.icmynet.flow.server.performance;

import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabasePerformanceResponse;
import rs.zendenix.icmynet.flow.server.system.NetFlowSystemCheck;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class CheckDatabasePerformanceHandler implements
   CommandHandler<CheckDatabasePerformanceCommand, CheckDatabasePerformanceResponse>
{
   public Class<CheckDatabasePerformanceCommand> getCommandClass()
   {
      return CheckDatabasePerformanceCommand.class;
   }

   @Override
   public CheckDatabasePerformanceResponse handle(CheckDatabasePerformanceCommand cmd)
   {
      CheckDatabasePerformanceResponse response = new CheckDatabasePerformanceResponse();

      // The command's check start and end are passed straight through; no range or null checks are
      // made here.
      response.setMessage(NetFlowSystemCheck.getDatabasePerformanseMessage(cmd.getCheckStart(), cmd.getCheckEnd()));
      response.setSuccess(true);
      return response;
   }
}
