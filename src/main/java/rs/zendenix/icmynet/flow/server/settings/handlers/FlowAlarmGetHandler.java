/*
 * Answers a read-level request for all netflow alarms. It opens one entity manager and loads every
 * alarm through the alarm manager. While that session is open, it touches each alarm's users and,
 * for alarms scoped to a single user, fills in a readable scope text from the user-mapping
 * records. The list then goes through JpaUtils.removeProxiesFor into the response, and the entity
 * manager is closed on every path.
 */
package rs.zendenix.icmynet.flow.server.settings.handlers;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmGetCommand;
import rs.zendenix.icmynet.flow.client.settings.commands.FlowAlarmGetResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManager;
import rs.zendenix.icmynet.manager.netflow.NetflowAlarmManagerImpl;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarm;
import rs.zendenix.icmynet.model.netflow.alarm.NetflowAlarmScopeType;
import rs.zendenix.icmynet.model.netflow.usermapping.EndUser;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class FlowAlarmGetHandler implements
    CommandHandler<FlowAlarmGetCommand, FlowAlarmGetResponse> {
  private static Logger logger = LogManager.getLogger(FlowAlarmGetHandler.class);

  public Class<FlowAlarmGetCommand> getCommandClass() {
    return FlowAlarmGetCommand.class;
  }

  @Override
  @SecureMethod(SecurityLevel.READ)
  public FlowAlarmGetResponse handle(FlowAlarmGetCommand command) {
    FlowAlarmGetResponse response = new FlowAlarmGetResponse();
    response.setSuccess(false);

    EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
    try {
      UserMappingManager userMappingManager = new UserMappingManager();
      NetflowAlarmManager netflowAlarmManager = new NetflowAlarmManagerImpl();
      userMappingManager.setEm(em);
      netflowAlarmManager.setEm(em);
      List<NetflowAlarm> list = netflowAlarmManager.getAllAlarms();
      for (NetflowAlarm netflowAlarm : list) {
        // Calling the getter fetches the lazily loaded users now, before the entity manager is
        // closed in finally; reading them later, outside the session, can fail.
        netflowAlarm.getUsers(); // init lazy
        if (isEndUserScope(netflowAlarm)) {
          EndUser endUser = getUserFromDB(userMappingManager, netflowAlarm);
          if (endUser != null) {
            netflowAlarm.setScopeText(makeScopeText(endUser));
          }
        }
      }
      // The cast back to a list relies on removeProxiesFor returning a list when given one.
      response.setAlarms((List<NetflowAlarm>) JpaUtils.removeProxiesFor(list));
      response.setSuccess(true);
      return response;

    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      response.setSuccess(false);
      return response;
    } finally {
      em.close();
    }
  }

  private EndUser getUserFromDB(UserMappingManager userMappingManager,
      NetflowAlarm netflowAlarm) {
    // The scope id is stored as a string and parsed as a long user id, so "42" looks up user 42. A
    // null id yields no user and leaves the scope text unset. A non-numeric id throws, and the
    // whole request fails through the catch.
    if (netflowAlarm.getScopeId() != null) {
      return userMappingManager.findUserById(Long.parseLong(netflowAlarm.getScopeId()));
    }
    return null;
  }

  private String makeScopeText(EndUser endUser) {
    // Builds display text of the form "username (domain)".
    return endUser.getUsername() + " (" + endUser.getDomain() + ")";
  }

  private boolean isEndUserScope(NetflowAlarm netflowAlarm) {
    // Runs for every alarm, so an alarm whose scope type is null throws here and fails the whole
    // request.
    return netflowAlarm.getScopeType().equals(NetflowAlarmScopeType.USER);
  }
}
