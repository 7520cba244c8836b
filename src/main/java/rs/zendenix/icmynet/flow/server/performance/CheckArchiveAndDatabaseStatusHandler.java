/*
 * Answers a status check by copying the archive and database status messages and details from
 * NetFlowSystemCheck into one response. Each part is copied only when its status object is
 * present, so a missing archive status does not stop the database status from being copied, and
 * the reverse. The response is marked successful in every case.
 */
package rs.zendenix.icmynet.flow.server.performance;

import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusCommand;
import rs.zendenix.icmynet.flow.client.ui.commands.CheckArchiveAndDatabaseStatusResponse;
import rs.zendenix.icmynet.flow.server.system.NetFlowSystemCheck;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;
import rs.zendenix.icmynet.view.framework.server.system.SystemStatusMessages;

public class CheckArchiveAndDatabaseStatusHandler implements
   CommandHandler<CheckArchiveAndDatabaseStatusCommand, CheckArchiveAndDatabaseStatusResponse>
{
   public Class<CheckArchiveAndDatabaseStatusCommand> getCommandClass()
   {
      return CheckArchiveAndDatabaseStatusCommand.class;
   }

   @Override
   public CheckArchiveAndDatabaseStatusResponse handle(CheckArchiveAndDatabaseStatusCommand command)
   {
      CheckArchiveAndDatabaseStatusResponse response = new CheckArchiveAndDatabaseStatusResponse();

      SystemStatusMessages archive = NetFlowSystemCheck.getArchiveStatusMessages();

      // A null status leaves that part's message and detail fields unset on the response.
      if (archive != null)
      {
         response.setArchiveMessages(archive.getMessages());
         response.setArchiveDetails(archive.getDetails());
      }

      SystemStatusMessages database = NetFlowSystemCheck.getDatabaseStatusMessages();

      if (database != null)
      {
         response.setDatabaseMessages(database.getMessages());
         response.setDatabaseDetails(database.getDetails());
      }

      response.setSuccess(true);
      return response;
   }
}
