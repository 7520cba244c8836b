/*
 * Handles a write-level request to delete a netflow alarm. In one transaction on its own entity
 * manager, it removes the alarm by id and closes all active events recorded under the alarm's
 * name, then reports the removed id. A command without an alarm still reports success, with no
 * removed id set. Any transaction left open is rolled back before the entity manager closes.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmRemoveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmRemoveResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManager;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowAlarmRemoveHandler implements
    CommandHandler<FlowAlarmRemoveCommand, FlowAlarmRemoveResponse> {
  private static Logger logger = LogManager.getLogger(FlowAlarmRemoveHandler.class);

  public Class<FlowAlarmRemoveCommand> getCommandClass() {
    return FlowAlarmRemoveCommand.class;
  }

  @Override
  @SecureMethod(SecurityLevel.WRITE)
  public FlowAlarmRemoveResponse handle(FlowAlarmRemoveCommand command) {
    EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
    FlowAlarmRemoveResponse response = new FlowAlarmRemoveResponse();

    try {
      NetflowAlarm alarm = command.getAlarm();
      if (alarm != null) {
        NetflowAlarmManager alarmManager = new NetflowAlarmManagerImpl();
        alarmManager.setEm(em);
        EventManager eventManager = new EventManagerImpl();
        eventManager.setEm(em);
        Long id = alarm.getId();
        // Removal and event closing share one transaction, so both commit together or neither
        // does. Events are matched by the name carried in the command's alarm.
        em.getTransaction().begin();
        alarmManager.removeAlarm(id);
        alarmManager.closeAllActiveEventsForAlarmName(alarm.getName(), eventManager);
        em.getTransaction().commit();
        response.setRemovedId(id);
      }
      response.setSuccess(true);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      response.setSuccess(false);
      return response;
    } finally {
      // Runs on every exit. After a successful commit the transaction is no longer active, so a
      // rollback only happens when an exception left it open.
      if (em.getTransaction().isActive()) {
        em.getTransaction().rollback();
      }
      em.close();
    }
    return response;
  }
}
