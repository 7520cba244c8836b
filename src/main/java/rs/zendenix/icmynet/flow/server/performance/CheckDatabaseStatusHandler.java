/*
 * Returns the database maintenance status message from NetFlowSystemCheck in reply to a status
 * command.
 */
package rs.zendenix.icmynet.flow.server.performance;

import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.server.system.NetFlowSystemCheck;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class CheckDatabaseStatusHandler implements CommandHandler<CheckDatabaseStatusCommand, CheckDatabaseStatusResponse>
{
   public Class<CheckDatabaseStatusCommand> getCommandClass()
   {
      return CheckDatabaseStatusCommand.class;
   }

   @Override
   public CheckDatabaseStatusResponse handle(CheckDatabaseStatusCommand command)
   {
      CheckDatabaseStatusResponse response = new CheckDatabaseStatusResponse();

      // Nothing from the command is used here; the message comes only from NetFlowSystemCheck, and
      // success is set true without inspecting it.
      response.setMessage(NetFlowSystemCheck.getDatabaseMaintenanceStatus());
      response.setSuccess(true);

      return response;
   }
}
