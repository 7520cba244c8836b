/*
 * Handles a write-level request to create or update a netflow alarm, using the entity manager
 * passed in by the EmCommandHandler base. It first rejects a name already used by another alarm.
 * It then persists the alarm in a transaction, letting the alarm manager optionally terminate
 * related events. The saved alarm is returned with the client's scope text copied onto it, after
 * passing through JpaUtils.removeProxiesFor. A failure rolls back an open transaction and reports
 * failure; a command without an alarm reports success with nothing saved.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.Optional;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmSaveCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmSaveResponse;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManager;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class FlowAlarmSaveHandler extends
    EmCommandHandler<FlowAlarmSaveCommand, FlowAlarmSaveResponse> {

  private static Logger logger = LogManager.getLogger(FlowAlarmSaveHandler.class);

  public Class<FlowAlarmSaveCommand> getCommandClass() {
    return FlowAlarmSaveCommand.class;
  }

  @Override
  @SecureMethod(SecurityLevel.WRITE)
  public FlowAlarmSaveResponse handle(EntityManager em, FlowAlarmSaveCommand command) {
    FlowAlarmSaveResponse response = new FlowAlarmSaveResponse();

    try {
      NetflowAlarm alarmToSave = command.getAlarm();
      if (alarmToSave != null) {
        NetflowAlarmManager alarmManager = new NetflowAlarmManagerImpl();
        alarmManager.setEm(em);
        // A name clash returns before any transaction starts, with the duplicate-name flag set
        // alongside the failure.
        if (!verifyAlarmName(alarmToSave, alarmManager)) {
          response.setDuplicateNameError(true);
          response.setSuccess(false);
          return response;
        }

        EventManager eventManager = new EventManagerImpl();
        eventManager.setEm(em);
        em.getTransaction().begin();
        NetflowAlarm saved =
            alarmManager.persistAlarmAndOptionallyTerminateEvents(alarmToSave, eventManager);
        em.getTransaction().commit();
        // The saved entity takes the scope text from the incoming alarm, so the response keeps the
        // display text the client sent.
        saved.setScopeText(alarmToSave.getScopeText());
        response.setSavedAlarm((NetflowAlarm) JpaUtils.removeProxiesFor(saved));
      }
      response.setSuccess(true);
    } catch (Exception e) {
      if (em.getTransaction().isActive())
        em.getTransaction().rollback();

      response.setSuccess(false);
      logger.error(e.getMessage(), e);
    }
    return response;
  }

  /**
   * A new alarm (null id) fails if any alarm already has the name. An edit fails only if the alarm
   * found has a different id. For example, editing alarm 5 while keeping its own name passes, but
   * renaming it to alarm 7's name fails. Name matching is whatever findAlarmByName applies.
   */
  boolean verifyAlarmName(NetflowAlarm alarmToVerify,
      NetflowAlarmManager alarmManager) {
    Optional<NetflowAlarm> alarmWithGivenName = alarmManager.findAlarmByName(alarmToVerify.getName());
    boolean isCreateAlarmWithExistingName =
        alarmWithGivenName.isPresent() && alarmToVerify.getId() == null;
    boolean isEditOtherAlarmWithThatName =
        alarmWithGivenName.isPresent()
            && !alarmWithGivenName.get().getId().equals(alarmToVerify.getId());
    return !(isCreateAlarmWithExistingName || isEditOtherAlarmWithThatName);
  }

}
